package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Option list of a true/false question in the resolution view, coloured as a single choice.
 */
public class TKJudgeResolutionAdapter extends TKSinpleChoiceResolutionAdapter {

	public TKJudgeResolutionAdapter(Context context, float fontSize, ArrayList<String> answerList,
			ArrayList<Integer> userAnswerList, ArrayList<Integer> correctAnswerList, int answerState,
			String imageCachePath) {
		// All colouring comes from the single-choice resolution adapter, and answerState picks
		// which rows show right or wrong.
		super(context, fontSize, answerList, userAnswerList, correctAnswerList, answerState, imageCachePath);
	}
}
