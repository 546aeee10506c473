package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;

import com.aldevik.tikulibrary.R;

import java.util.ArrayList;

/**
 * Option list of a single-choice question while it is answered: the picked option shows selected.
 * Rows are drawn as in the multiple-choice list, with radio backgrounds.
 */
public class TKSinpleChoiceAdapter extends TKMultipleChoiceAdapter {

	private ArrayList<Integer> mPickedList;

	public TKSinpleChoiceAdapter(Context context, float fontSize, ArrayList<String> answerList,
			ArrayList<Integer> userAnswerList, String imageCachePath) {
		// The parent gets null picks, so its string lookup never matches. This class keeps the
		// Integer picks itself.
		super(context, fontSize, answerList, null, false, imageCachePath);
		mPickedList = userAnswerList;
	}

	@Override
	protected int getItemBackground(int position) {
		// contains(position) boxes the int, so it matches Integer entries by value.
		return mPickedList != null && mPickedList.contains(position)
				? R.drawable.tk_radio_selected : R.drawable.tk_radio_unselected;
	}
}
