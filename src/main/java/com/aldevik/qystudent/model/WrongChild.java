package com.aldevik.qystudent.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一道错题。questionType：radio、checkbox、trueOrFalse、blank、word；paperAnser 为选项；
 * correctAnswer 单选多选为字母，判断为选项文字，填空、问答为文字；createDate 为毫秒时间
 */
public class WrongChild implements Serializable {
	private String userWrongId;
	private String questionUuId;
	private String questionType;
	private String content;
	private ArrayList<String> paperAnser;
	/**
	 * correctAnswer is a list for every question type, so even a single answer comes as a list.
	 */
	private ArrayList<String> correctAnswer;
	private String explanation;
	private boolean isComplex;
	private String complexTitle;
	private String paperUuId;
	private String paperTitle;
	private String subjectName;
	/**
	 * rightCount and wrongCount have setters, so local code can change the counts it received.
	 */
	private int rightCount;
	private int wrongCount;
	/**
	 * Epoch milliseconds: 86400000 is exactly one day after the epoch.
	 */
	private long createDate;

	public String getUserWrongId() {
		return userWrongId;
	}

	public String getQuestionUuId() {
		return questionUuId;
	}

	public String getQuestionType() {
		return questionType;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<String> getPaperAnser() {
		return paperAnser;
	}

	public ArrayList<String> getCorrectAnswer() {
		return correctAnswer;
	}

	public String getExplanation() {
		return explanation;
	}

	public boolean isComplex() {
		return isComplex;
	}

	public String getComplexTitle() {
		return complexTitle;
	}

	public String getPaperUuId() {
		return paperUuId;
	}

	public String getPaperTitle() {
		return paperTitle;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public int getRightCount() {
		return rightCount;
	}

	public void setRightCount(int rightCount) {
		this.rightCount = rightCount;
	}

	public int getWrongCount() {
		return wrongCount;
	}

	public void setWrongCount(int wrongCount) {
		this.wrongCount = wrongCount;
	}

	public long getCreateDate() {
		return createDate;
	}
}
