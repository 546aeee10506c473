/*
 * A grid adapter for the answer card: one cell per question in the list held by TKUtil, labelled
 * with its 1-based number and activated when the user has answered it. The list is read through
 * TKUtil on every count and every bind, so after answers change, notifyDataSetChanged is enough to
 * redraw the card. setState swaps the day or night drawables and colours and then refreshes. A tap
 * on a cell passes position + 1 to the click listener, if one is set.
 */
package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.constant.TKConstant;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;
import com.aldevik.tikulibrary.tiku.util.TKUtil;

/**
 * 答题卡：每道小题一个题号，区分已答与未答
 *
 */
public class TKExamCensusAdapter extends BaseAdapter {

	/**
	 * 题号点击
	 */
	public interface CensusClickListener {
		/**
		 * @param censusIndex 题号，从1开始
		 */
		public void onItemClick(int censusIndex);
	}

	private Context mContext;
	/**
	 * Only TKConstant.State.STATE_NIGHT gives the night look; any other value draws the day look.
	 */
	private int mState;
	private CensusClickListener mCensusClickListener;

	public TKExamCensusAdapter(Context context, int state) {
		mContext = context;
		mState = state;
	}

	public void setCensusClickListener(CensusClickListener censusClickListener) {
		mCensusClickListener = censusClickListener;
	}

	/**
	 * 0为白天模式，1为夜晚模式
	 */
	public void setState(int state) {
		mState = state;
		notifyDataSetChanged();
	}

	/**
	 * The questions are the paper's list in TKUtil, read on each refresh.
	 */
	@Override
	public int getCount() {
		// A null list gives an empty card, so getItem and getView are not called; both assume the
		// list is non-null whenever the count is above zero.
		return TKUtil.getDataList() == null ? 0 : TKUtil.getDataList().size();
	}

	@Override
	public Object getItem(int position) {
		return TKUtil.getDataList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast assumes that every recycled view is a cell built here. Text, activated state,
		// colours and listener are all set again on each bind, so a reused cell keeps nothing from
		// its last position.
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(mContext);
			cell.setGravity(Gravity.CENTER);
			// Each cell fills the width of its column at a fixed height of 40 dp.
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, TKCommonUtil.dip2px(mContext, 40)));
		}
		TKQuestionInterface question = TKUtil.getDataList().get(position);
		cell.setText(String.valueOf(position + 1));
		// The card tells answered from unanswered (the activated look) and never right from wrong.
		cell.setActivated(question != null && question.isUserAnswered());
		if (mState == TKConstant.State.STATE_NIGHT) {
			cell.setBackgroundResource(R.drawable.tk_census_item_bg_night);
			cell.setTextColor(mContext.getResources().getColor(R.color.tk_night_font_color));
		} else {
			cell.setBackgroundResource(R.drawable.tk_census_item_bg);
			cell.setTextColor(mContext.getResources().getColor(R.color.tk_day_font_color));
		}
		// A new listener is set on each bind and captures the current position, so a recycled cell
		// reports its present number. mCensusClickListener is read at tap time, so it may be set
		// after the cells are drawn.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mCensusClickListener != null)
					mCensusClickListener.onItemClick(position + 1);
			}
		});
		return cell;
	}
}
