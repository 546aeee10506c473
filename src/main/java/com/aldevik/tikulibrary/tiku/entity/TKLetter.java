/*
 * Keeps all of TKBlank's behaviour: the resolution view with the joined correct answers and the
 * three collect methods. It changes only the type code.
 */
package com.aldevik.tikulibrary.tiku.entity;

import android.content.Context;

import com.aldevik.tikulibrary.tiku.constant.TKConstant;

import java.util.ArrayList;

/**
 * 问答题 (written answer): shown and kept as a fill-in-the-blank question, with no typed answer.
 */
public class TKLetter extends TKBlank {

    public TKLetter(Context context, String paperName, String paperId, String questionId, int questionIndex, int questionSum, String topic, ArrayList<String> answerList, ArrayList<String> correctAnswerList, String explanation, String difficulty, String comment, ArrayList<String> examPoints, boolean isComplex, String complexTopic, String imageFolderPath) {
        super(context, paperName, paperId, questionId, questionIndex, questionSum, topic, answerList, correctAnswerList, explanation, difficulty, comment, examPoints, isComplex, complexTopic, imageFolderPath);
    }

    /**
     * The collect methods pass getType() to TKDBUtil, so records saved from here carry the letter
     * type, not the blank type.
     */
    @Override
    public int getType() {
        return TKConstant.Question.QUESTION_TYPE_LETTER;
    }
}
