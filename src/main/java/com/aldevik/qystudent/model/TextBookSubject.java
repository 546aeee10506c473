package com.aldevik.qystudent.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 教材科目，下分版本
 */
public class TextBookSubject implements Serializable {
	private String subjectName;
	private String subjectCode;
	/**
	 * TextBookVersion has no import, so it is in this package; it must be Serializable too for
	 * this class to serialize.
	 */
	private ArrayList<TextBookVersion> textBookVersions;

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

	public ArrayList<TextBookVersion> getTextBookVersions() {
		return textBookVersions;
	}

	public void setTextBookVersions(ArrayList<TextBookVersion> textBookVersions) {
		this.textBookVersions = textBookVersions;
	}
}
