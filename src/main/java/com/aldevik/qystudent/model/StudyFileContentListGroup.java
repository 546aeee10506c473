package com.aldevik.qystudent.model;

import java.util.ArrayList;

/**
 * 学习任务关联的一篇课文，下分学习单元
 */
public class StudyFileContentListGroup {
	private String title;
	/**
	 * There is no setter, so the units list is only changed through the returned reference.
	 */
	private ArrayList<StudyFileContentListChild> units;

	public String getTitle() {
		return title;
	}

	public ArrayList<StudyFileContentListChild> getUnits() {
		return units;
	}
}
