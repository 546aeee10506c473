/*
 * Plain mutable holder for one download's data, set and read through getters and setters with no
 * checks.
 */
package download.model;

/**
 * 下载任务信息：地址、本地文件夹、本地文件名、已下载和总大小（总大小未知时为 -1）
 */
public class TikuDownloadTaskInfo {
	private String url;
	private String localFilePath;
	private String localFileName;
	/**
	 * Amount already downloaded. Together with totalSize it gives the share done: 512 of 2048 is a
	 * quarter.
	 */
	private long downloadSize;
	private long totalSize;
	/**
	 * Task state as an int. No constants for it are defined in this class.
	 */
	private int state;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
