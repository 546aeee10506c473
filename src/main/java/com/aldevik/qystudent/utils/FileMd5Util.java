package com.aldevik.qystudent.utils;

import java.io.File;

/**
 * 文件 MD5（32 位小写十六进制）
 */
public class FileMd5Util {

	public static String getFileMd5String(String path) {
		// Only wraps the path in a File; the result is whatever FileUtil.getFileMD5 returns for
		// it.
		return FileUtil.getFileMD5(new File(path));
	}
}
