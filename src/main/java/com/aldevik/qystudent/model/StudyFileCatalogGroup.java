package com.aldevik.qystudent.model;

import java.util.ArrayList;

/**
 * 教材目录的一章，下分各节
 */
public class StudyFileCatalogGroup {
	private String name;
	/**
	 * StudyFileCatalogGroup is not Serializable, so a whole chapter cannot be passed as a
	 * Serializable extra.
	 */
	private ArrayList<StudyFileCatalogChild> children;

	public String getName() {
		return name;
	}

	public ArrayList<StudyFileCatalogChild> getChildren() {
		return children;
	}
}
