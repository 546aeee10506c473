package com.aldevik.qystudent.model;

import java.util.ArrayList;

/**
 * 错题重做上传的一题：{"questionUuId":试题id,"isCorrect":1 或 0,"answer":[选项字母]}
 */
public class LDBTKWrongQuestionModel {
	/**
	 * Same shape as LDBTKQuestionModel, but the id key is questionUuId rather than uuid.
	 */
	private String questionUuId;
	private int isCorrect;
	private ArrayList<String> answer;

	public void setQuestionUuId(String questionUuId) {
		this.questionUuId = questionUuId;
	}

	public void setIsCorrect(int isCorrect) {
		this.isCorrect = isCorrect;
	}

	public void setAnswer(ArrayList<String> answer) {
		this.answer = answer;
	}
}
