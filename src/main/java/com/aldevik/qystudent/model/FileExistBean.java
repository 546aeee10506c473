package com.aldevik.qystudent.model;

/**
 * 按 MD5 查询文件是否已在服务器上：source 为本地路径，已存在时带 fileUrl、fileUuid
 */
public class FileExistBean {
	/**
	 * fileUrl and fileUuid only carry values when exist is true; check it before using them.
	 */
	private boolean exist;
	private String source;
	private String fileMd5;
	private String fileUrl;
	private String fileUuid;

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileUuid() {
		return fileUuid;
	}

	public void setFileUuid(String fileUuid) {
		this.fileUuid = fileUuid;
	}
}
