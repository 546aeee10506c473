package com.aldevik.qystudent.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 考试列表的一组：同一天（time，yyyy-MM-dd）的考试
 */
public class ExamPaperGroup implements Serializable {
	/**
	 * The day key is yyyy-MM-dd, so equal strings mean the same day.
	 */
	private String time;
	private ArrayList<QuestionBean> question;

	public String getTime() {
		return time;
	}

	public ArrayList<QuestionBean> getQuestion() {
		return question;
	}

	public void setQuestion(ArrayList<QuestionBean> question) {
		this.question = question;
	}

	/**
	 * 一场考试。status：0 未开始，1 进行中，2 已结束；examType：xep_exam 或 common_exam；
	 * startTime、finishTime 为 yyyy-MM-dd HH:mm
	 */
	public static class QuestionBean implements Serializable {
		private String name;
		private String subjectName;
		private String startTime;
		private String finishTime;
		/**
		 * status is an Integer and may be null, so check for null before unboxing or comparing
		 * with ==.
		 */
		private Integer status;
		private String url;
		/**
		 * taskId, examId and isCheck are primitives, so an unset value reads as 0, not null.
		 */
		private int taskId;
		private int examId;
		private int isCheck;
		private String examType;
		/**
		 * userFileList is null until set and can be replaced through its setter.
		 */
		private ArrayList<String> userFileList;

		public String getName() {
			return name;
		}

		public String getSubjectName() {
			return subjectName;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getFinishTime() {
			return finishTime;
		}

		public Integer getStatus() {
			return status;
		}

		public String getUrl() {
			return url;
		}

		public int getTaskId() {
			return taskId;
		}

		public int getExamId() {
			return examId;
		}

		public int getIsCheck() {
			return isCheck;
		}

		public String getExamType() {
			return examType;
		}

		public ArrayList<String> getUserFileList() {
			return userFileList;
		}

		public void setUserFileList(ArrayList<String> userFileList) {
			this.userFileList = userFileList;
		}
	}
}
