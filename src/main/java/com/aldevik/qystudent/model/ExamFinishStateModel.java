package com.aldevik.qystudent.model;

/**
 * exam_finish_state_table 的一行：该用户已交过此考试
 */
public class ExamFinishStateModel {
	/**
	 * Both ids are strings here, while LoginInfo and UserInfo hold userId as an int.
	 */
	private String userId;
	private String taskId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
