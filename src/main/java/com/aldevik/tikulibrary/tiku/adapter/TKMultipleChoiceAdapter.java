/*
 * Builds the option rows of a choice question: one row per option string, rendered as UBB/HTML in
 * a UbbView at the given font size, with images fetched by UbbImageGetter into the cache path.
 * Each row's background comes from getItemBackground, which subclasses override for the
 * single-choice and resolution looks. Here an option counts as picked when the answer list holds
 * its index as a string, so "2" selects the third row.
 */
package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbImageGetter;
import com.aldevik.tikulibrary.example.UbbTool.View.UbbView;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;

import java.util.ArrayList;

/**
 * Option list of a multiple-choice question while it is answered: every picked option (its index
 * as a string) shows selected.
 */
public class TKMultipleChoiceAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private float mFontSize;
	private ArrayList<String> mAnswerList;
	/**
	 * Protected so the resolution subclass can check the picks. It holds indexes as strings, not
	 * Integers.
	 */
	protected ArrayList<String> mUserAnswerList;
	private String imageCachePath;

	/**
	 * isWatchMode: multiple choice has no watch (eye-care) mode, so it is passed false and has no
	 * effect.
	 */
	public TKMultipleChoiceAdapter(Context context, float fontSize, ArrayList<String> answerList,
			ArrayList<String> userAnswerList, boolean isWatchMode, String imageCachePath) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFontSize = fontSize;
		mAnswerList = answerList;
		mUserAnswerList = userAnswerList;
		this.imageCachePath = imageCachePath;
	}

	@Override
	public int getCount() {
		return mAnswerList != null ? mAnswerList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the option text.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null answer list leaves every row unselected.
	 */
	protected int getItemBackground(int position) {
		return mUserAnswerList != null && mUserAnswerList.contains(String.valueOf(position))
				? R.drawable.tk_checkbox_selected : R.drawable.tk_checkbox_unselected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call; ListLinearlayout asks
		// for each row once, with no view to reuse.
		View itemView = mInflater.inflate(R.layout.tk_item_sinplechoice_answer_layout, null);
		TKCommonUtil.resetBackgroundDrawable(itemView, getItemBackground(position));
		UbbView choiceValueView = (UbbView) itemView.findViewById(R.id.tk_choice_value_ubbview);
		String answerString = mAnswerList.get(position);
		// A null option string keeps the inflated text, but the row still gets its background.
		if (answerString != null) {
			choiceValueView.setFontSize(mFontSize);
			choiceValueView.setText(UbbHtml.fromHtml(answerString,
					new UbbImageGetter(mContext, answerString, choiceValueView, imageCachePath), null));
		}
		return itemView;
	}
}
