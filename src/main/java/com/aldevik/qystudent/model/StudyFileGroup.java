package com.aldevik.qystudent.model;

import java.util.ArrayList;

/**
 * 学案列表的一组：同一天（time，yyyy-MM-dd）发布的学习任务
 */
public class StudyFileGroup {
	private String time;
	/**
	 * Named question as in ExamPaperGroup, but it holds StudyFileChild study tasks.
	 */
	private ArrayList<StudyFileChild> question;

	public String getTime() {
		return time;
	}

	public ArrayList<StudyFileChild> getQuestion() {
		return question;
	}

	public void setQuestion(ArrayList<StudyFileChild> question) {
		this.question = question;
	}
}
