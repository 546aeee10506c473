package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;

import java.util.ArrayList;

/**
 * 闯关模式的页面：每道小题一页，然后是图片问答页，最后是答题卡页
 *
 */
public class TKExamPagerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<TKQuestionInterface> mList;
	private View mPickView;
	private View mCensusView;

	/**
	 * The picture page and the answer card are left out when their view is null. The exam screen
	 * relies on this order: the answer card is the last page and the picture page the one before.
	 */
	public TKExamPagerAdapter(Context context, ArrayList<TKQuestionInterface> list, View pickView, View censusView) {
		mContext = context;
		mList = list;
		mPickView = pickView;
		mCensusView = censusView;
	}

	@Override
	public int getCount() {
		// Pages are the questions, then one for each extra view that is non-null. For example, 10
		// questions with both views give 12 pages.
		return getQuestionCount() + (mPickView != null ? 1 : 0) + (mCensusView != null ? 1 : 0);
	}

	/**
	 * 小题页面，解析界面换成解析内容
	 */
	protected View getQuestionView(TKQuestionInterface question) {
		return question.getExamView(mContext);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		if (position < getQuestionCount()) {
			TKQuestionInterface question = mList.get(position);
			// A null question still gets an empty page, so page i stays question i.
			view = question == null ? new View(mContext) : getQuestionView(question);
		} else if (position == getQuestionCount() && mPickView != null) {
			view = mPickView;
		} else {
			// This branch is reached only past the questions and the picture page, and getCount
			// counts that page only when mCensusView is non-null.
			view = mCensusView;
		}
		// A question keeps its view, which an earlier screen's pager may still hold.
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page's view itself as its key.
		return view == object;
	}

	private int getQuestionCount() {
		return mList == null ? 0 : mList.size();
	}
}
