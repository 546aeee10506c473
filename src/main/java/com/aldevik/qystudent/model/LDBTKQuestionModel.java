package com.aldevik.qystudent.model;

import java.util.ArrayList;

/**
 * 上传答案中的一题：{"uuid":试题id,"isCorrect":1 或 0,"answer":[选项字母]}
 */
public class LDBTKQuestionModel {
	private String uuid;
	/**
	 * An int flag, 1 for correct and 0 otherwise, not a boolean.
	 */
	private int isCorrect;
	private ArrayList<String> answer;

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setIsCorrect(int isCorrect) {
		this.isCorrect = isCorrect;
	}

	public void setAnswer(ArrayList<String> answer) {
		this.answer = answer;
	}
}
