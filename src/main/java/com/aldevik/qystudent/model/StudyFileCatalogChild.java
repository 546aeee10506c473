package com.aldevik.qystudent.model;

import java.io.Serializable;

/**
 * 教材目录的一节
 */
public class StudyFileCatalogChild implements Serializable {
	/**
	 * Serializable, unlike StudyFileCatalogGroup, so a single section can be passed as a
	 * Serializable extra.
	 */
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
