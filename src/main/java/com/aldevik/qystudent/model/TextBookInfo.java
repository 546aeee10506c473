package com.aldevik.qystudent.model;

import java.io.Serializable;

/**
 * 教材（一册）
 */
public class TextBookInfo implements Serializable {
	/**
	 * id has only a getter; subjectName, subjectCode and publishName can be overwritten, while
	 * gradeName and volumnName are read-only.
	 */
	private int id;
	private String subjectName;
	private String subjectCode;
	private String publishName;
	private String gradeName;
	private String volumnName;

	public int getId() {
		return id;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getSubjectCode() {
		return subjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getPublishName() {
		return publishName;
	}

	public void setPublishName(String publishName) {
		this.publishName = publishName;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getVolumnName() {
		return volumnName;
	}
}
