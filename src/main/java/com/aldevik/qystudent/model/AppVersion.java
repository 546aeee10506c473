package com.aldevik.qystudent.model;

/**
 * 应用的发布版本
 */
public class AppVersion {
	/**
	 * Every field here is read-only; packageSize and releaseDate are kept as strings, and only
	 * isForce is a boolean.
	 */
	private String version;
	private boolean isForce;
	private String setupFile;
	private String description;
	private String releaseDate;
	private String packageSize;

	public String getVersion() {
		return version;
	}

	public boolean isForce() {
		return isForce;
	}

	public String getSetupFile() {
		return setupFile;
	}

	public String getDescription() {
		return description;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getPackageSize() {
		return packageSize;
	}
}
