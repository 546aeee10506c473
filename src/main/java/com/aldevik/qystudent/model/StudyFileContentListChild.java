package com.aldevik.qystudent.model;

import java.util.ArrayList;

/**
 * 一个学习单元。unitType 见 Constants.StudyFileUintType；data 为单元的文件（试卷、视频等）
 */
public class StudyFileContentListChild {
	private int unitId;
	private String title;
	/**
	 * unitType is a string code; compare it with equals against the values in
	 * Constants.StudyFileUintType.
	 */
	private String unitType;
	private int size;
	/**
	 * hasFinish and userFileList have setters, so local code can change them after the unit
	 * arrives.
	 */
	private boolean hasFinish;
	private ArrayList<String> userFileList;
	/**
	 * Each element is the nested Data class, not a plain URL.
	 */
	private ArrayList<Data> data;

	public int getUnitId() {
		return unitId;
	}

	public String getTitle() {
		return title;
	}

	public String getUnitType() {
		return unitType;
	}

	public int getSize() {
		return size;
	}

	public boolean isHasFinish() {
		return hasFinish;
	}

	public void setHasFinish(boolean hasFinish) {
		this.hasFinish = hasFinish;
	}

	public ArrayList<String> getUserFileList() {
		return userFileList;
	}

	public void setUserFileList(ArrayList<String> userFileList) {
		this.userFileList = userFileList;
	}

	public ArrayList<Data> getData() {
		return data;
	}

	/**
	 * 单元的一个文件；微课的视频带标题和封面，studied 为本机记录的是否已看过
	 */
	public static class Data {
		private String url;
		private String title;
		private String iconUrl;
		/**
		 * studied is written locally through setStudied; it defaults to false until set.
		 */
		private boolean studied;

		public String getUrl() {
			return url;
		}

		public String getTitle() {
			return title;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public boolean isStudied() {
			return studied;
		}

		public void setStudied(boolean studied) {
			this.studied = studied;
		}
	}
}
