package com.aldevik.qystudent.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 所有页签的基类：initView 建界面，界面建好后 initData 加载数据
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initData runs after initView's view is returned, so it can use the views; it runs again
		// each time the view is recreated.
		initData();
	}

	protected abstract View initView(LayoutInflater inflater);

	protected abstract void initData();
}
