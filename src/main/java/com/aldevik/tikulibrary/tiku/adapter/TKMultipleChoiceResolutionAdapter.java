package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.constant.TKConstant;

import java.util.ArrayList;

/**
 * Option list of a multiple-choice question in the resolution view: correct options show right; in
 * the wrong state the user's other picks show wrong; the rest unselected.
 */
public class TKMultipleChoiceResolutionAdapter extends TKMultipleChoiceAdapter {

	private ArrayList<Integer> mCorrectAnswerList;
	private int mAnswerState;

	public TKMultipleChoiceResolutionAdapter(Context context, float fontSize, ArrayList<String> answerList,
			ArrayList<String> userAnswerList, ArrayList<Integer> correctAnswerList, int answerState,
			String imageCachePath) {
		super(context, fontSize, answerList, userAnswerList, false, imageCachePath);
		mCorrectAnswerList = correctAnswerList;
		mAnswerState = answerState;
	}

	@Override
	protected int getItemBackground(int position) {
		// Correct answers are Integer indexes, while user picks are strings. The correct check
		// comes first, so a correct option the user also picked shows right.
		if (mCorrectAnswerList != null && mCorrectAnswerList.contains(position)) {
			return R.drawable.tk_checkbox_right;
		} else if (mAnswerState == TKConstant.AnswerState.ANSWERSTATE_WRONG && mUserAnswerList != null
				&& mUserAnswerList.contains(String.valueOf(position))) {
			return R.drawable.tk_checkbox_wrong;
		}
		return R.drawable.tk_checkbox_unselected;
	}
}
