package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Option list of a true/false question while it is answered: one pick, as a single choice.
 */
public class TKJudgeAdapter extends TKSinpleChoiceAdapter {

	public TKJudgeAdapter(Context context, float fontSize, ArrayList<String> answerList,
			ArrayList<Integer> userAnswerList, String imageCachePath) {
		// The picks are option indexes as Integers. A picked row shows the radio background.
		super(context, fontSize, answerList, userAnswerList, imageCachePath);
	}
}
