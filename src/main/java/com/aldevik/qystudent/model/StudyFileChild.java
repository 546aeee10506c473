package com.aldevik.qystudent.model;

import java.io.Serializable;

/**
 * 一个学习任务。state：0 未学习，1 未完成，2 已完成；startTime、finishTime 以 yyyy-MM-dd 开头
 */
public class StudyFileChild implements Serializable {
	private String name;
	private String subjectName;
	private String catalogName;
	/**
	 * Only the leading yyyy-MM-dd part of startTime and finishTime is fixed; any text after it may
	 * vary.
	 */
	private String startTime;
	private String finishTime;
	/**
	 * state is a string code, "0", "1" or "2", so compare it with equals, not as a number.
	 */
	private String state;
	private int learningPlanId;
	private int taskId;

	public String getName() {
		return name;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getLearningPlanId() {
		return learningPlanId;
	}

	public int getTaskId() {
		return taskId;
	}
}
