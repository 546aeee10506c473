/*
 * Hosts three tabs under a bottom bar, creating each tab's fragment on first selection and
 * afterwards only hiding and showing fragments. Both download services are started when the
 * activity is created, and every activity result is forwarded to each fragment created so far.
 */
package com.aldevik.qystudent.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.base.BaseActivity;
import com.aldevik.qystudent.fragment.ExamFragment;
import com.aldevik.qystudent.fragment.StudyFileFragment;
import com.aldevik.qystudent.fragment.WrongNotesFragment;
import com.aldevik.qystudent.view.CustomBottomNavigationBar;
import com.aldevik.qystudent.view.MyBottomNavigationBar;

import download.TikuDownloadService;
import download.TikuImageDownloadService;

/**
 * 主界面：底部导航切换 学案、考试、错题本 三个页签
 */
public class MainActivity extends BaseActivity implements CustomBottomNavigationBar.TabChangeListener {
	private static final int[] TAB_TITLES = {R.string.tab_study_file, R.string.tab_exam, R.string.tab_wrong_notes};
	private static final int[] TAB_ICONS = {R.drawable.selector_tab_study_file, R.drawable.selector_tab_exam,
			R.drawable.selector_tab_wrong_notes};

	private final Fragment[] fragments = new Fragment[TAB_TITLES.length];
	/**
	 * -1 means no tab is shown yet, so the first onTabChange has nothing to hide.
	 */
	private int curPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		startService(new Intent(this, TikuDownloadService.class));
		startService(new Intent(this, TikuImageDownloadService.class));
		MyBottomNavigationBar bottomBar = (MyBottomNavigationBar) findViewById(R.id.bottomBar);
		// The title and icon arrays are parallel, so a new tab needs an entry at the same index in
		// both and a case in newTabFragment.
		for (int i = 0; i < TAB_TITLES.length; i++) {
			bottomBar.addItem(getString(TAB_TITLES[i]), 12, R.color.selector_selected_text, TAB_ICONS[i],
					R.dimen.tab_icon_size, R.dimen.tab_icon_size);
		}
		bottomBar.setTabChangeListener(this);
		bottomBar.setSelectedIndex(0);
		onTabChange(0);
	}

	/**
	 * 页签第一次选中时才建它的页面（每个页面一建好就加载数据），之后只切换显示
	 */
	@Override
	public void onTabChange(int position) {
		// Example: moving from tab 0 to tab 2 the first time hides tab 0's fragment and adds a new
		// WrongNotesFragment; going back to tab 0 later only shows the existing fragment, so its
		// state is kept.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (curPosition >= 0 && fragments[curPosition] != null) {
			transaction.hide(fragments[curPosition]);
		}
		if (fragments[position] == null) {
			fragments[position] = newTabFragment(position);
			if (fragments[position] != null) {
				transaction.add(R.id.flContent, fragments[position]);
			}
		} else {
			transaction.show(fragments[position]);
		}
		transaction.commit();
		curPosition = position;
	}

	private Fragment newTabFragment(int position) {
		switch (position) {
		case 0:
			return new StudyFileFragment();
		case 1:
			return new ExamFragment();
		case 2:
			return new WrongNotesFragment();
		default:
			// An unknown position leaves the slot null, so nothing is added and the next call
			// tries to create it again.
			return null;
		}
	}

	/**
	 * 试卷界面由 Activity 启动，结果转给各页签
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Uncreated tabs are skipped; each created fragment receives every result and has to
		// filter by request code itself.
		for (Fragment fragment : fragments) {
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
