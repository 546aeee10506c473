/*
 * Static helpers for files: existence checks, splitting a name into base name and suffix, reading
 * a whole file as bytes or text, and hashing a file with MD5 into a hex string. The readers and
 * getFileMD5 return null for a path that is not a regular file, and they catch I/O failures
 * instead of throwing them. getFileMD5 builds its result through bytesToHexString.
 */
package com.aldevik.qystudent.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class FileUtil {
	/**
	 * 检查文件是否存在
	 * @param path 文件路径
	 * @return true-存在 false-不存在
	 */
	public static boolean isExist(String path){
		// Null and empty paths both give false without touching the file system.
		if (path != null && !TextUtils.isEmpty(path)){
			File tFile = new File(path);
			if (tFile.exists()){
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取文件名称
	 * @param file
	 * @return
	 */
	public static String getFileName(File file){
		if (file == null){
			return null;
		}
		// A file that does not exist gives null, unlike the String overload, which never checks
		// the disk.
		if (!file.exists()){
			return null;
		}
		// The regex drops only the last dot and what follows it: a.b.txt gives a.b. A name ending
		// in a dot, such as note., is returned unchanged, because the pattern needs one or more
		// non-dot characters after the dot.
		return file.getName().replaceAll("[.][^.]+$", "");
	}

	/**
	 * 获取文件名称
	 * @param filePath
	 * @return
	 */
	public static String getFileName(String filePath){
		if (filePath == null){
			return null;
		}
		// Takes the text after the last File.separator and strips the suffix the same way, so
		// /x/y.apk gives y. With no separator, lastIndexOf is -1 and the whole string is used.
		return filePath.substring(filePath.lastIndexOf(File.separator)+1).replaceAll("[.][^.]+$", "");
	}

	/**
	 * 获取文件后缀名
	 * @param file
	 * @return 文件后缀名
	 */
	public static String getSuffix(File file){
		if (file != null){
			String fileName = file.getName();
			// With no dot, lastIndexOf gives -1, so substring(0) returns the whole name: readme
			// gives readme, while report.pdf gives pdf.
			return fileName.substring(fileName.lastIndexOf(".")+1);
		}
		return null;
	}

	/**
	 * 获取文件后缀名
	 * @param filePath
	 * @return 文件后缀名
	 */
	public static String getSuffix(String filePath){
		if (filePath != null){
			// Same rule as the File overload, but applied to the full path string, so the last dot
			// anywhere in the path decides the split.
			return filePath.substring(filePath.lastIndexOf(".")+1);
		}
		return null;
	}

	/**
	 * 以字节为单位读取文件内容，一次读多个字节
	 * @param filePath 文件路径
	 */
	public static byte[] readFileByByte(String filePath) {
		byte[] bytes = null;

		File tFile = new File(filePath);
		// Directories and missing paths return null.
		if (!tFile.isFile()) {
			return bytes;
		}

		if (tFile != null) {
			FileInputStream f_steam = null;
			BufferedInputStream f_stream = null;
			ByteArrayOutputStream byteOutputStream = null;
			try {
				// The output buffer is sized to the file length so the copy usually needs no
				// regrowth, and the 1024-byte loop still reads until end of stream.
				byteOutputStream = new ByteArrayOutputStream((int) tFile
						.length());
				f_steam = new FileInputStream(tFile);
				f_stream = new BufferedInputStream(f_steam);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = f_stream.read(buffer, 0, buffer.length)) != -1) {
					byteOutputStream.write(buffer, 0, len);
				}
				bytes = byteOutputStream.toByteArray();
			} catch (Exception e1) {
				Log.v("read file error", e1.toString());
			} finally {
				try {
					// Closes the buffered wrapper first, then the file stream it wraps.
					if (f_stream != null) f_stream.close();
					if (f_steam != null) f_steam.close();
					if (byteOutputStream != null) byteOutputStream.close();
				} catch (IOException e2) {
					Log.v("read file error", e2.toString());
				}
			}
		}

		return bytes;
	}

	/**
	 * 以字节为单位读取文件内容，一次读多个字节 (快速)
	 * @param filePath 文件路径
	 * @return
	 */
	public static byte[] readFileByByteEfficient(String filePath){
		byte[] bytes = null;

		File tFile = new File(filePath);
		if (!tFile.isFile()) {
			return bytes;
		}

		if (tFile != null) {
			RandomAccessFile raf = null;
			FileChannel fc =null;
			MappedByteBuffer buffer = null;
			try{
				raf = new RandomAccessFile(tFile, "r");
				fc = raf.getChannel();
				// Maps the whole file read-only, and load() pulls its pages into memory before the
				// copy.
				buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size()).load();
				// An empty file gives a zero-length array here, not null.
				bytes = new byte[(int)fc.size()];
				if (buffer.remaining() > 0) {
					buffer.get(bytes, 0, buffer.remaining() );
				}
			}catch(Exception e){
				// A failure before the array is created leaves the result null.
				Log.v("read file error", e.toString());
			}finally {
				try{
					if (fc != null) fc.close();
					if (raf != null) raf.close();
				}catch (IOException e2) {
					Log.v("read file error", e2.toString());
				}
			}
		}

		return bytes;
	}
	/**
	 * 以字符为单位读取文件到内存, 一次读多个字
	 * @param filePath 文件路径
	 * @param code 文本文件编码
	 * @return
	 */
	public static String readFileByChar(String filePath, String code){
		String res = null;

		File tFile = new File(filePath);
		if (!tFile.isFile()) {
			return res;
		}

		if (tFile != null) {
			FileInputStream f_steam = null;
			InputStreamReader i_stream = null;
			BufferedReader b_steam = null;
			StringBuilder sb = new StringBuilder();
			try {
				f_steam = new FileInputStream(tFile);
				// A null code falls back to the platform default charset; an unknown charset name
				// throws, is caught, and yields an empty string.
				if (code != null) {
					i_stream = new InputStreamReader(f_steam, code);
				} else {
					i_stream = new InputStreamReader(f_steam);
				}
				b_steam = new BufferedReader(i_stream);
				String line;
				// readLine strips line endings and append adds none, so lines a and b come back
				// joined as ab.
				while ((line = b_steam.readLine()) != null) {
					sb.append(line);
				}
			} catch (Exception e1) {
				Log.v("read file error", e1.toString());
			} finally {
				try {
					if (b_steam != null) b_steam.close();
					if (i_stream != null) i_stream.close();
					if (f_steam != null) f_steam.close();
				} catch (IOException e2) {
					Log.v("read file error", e2.toString());
				}
			}
			// 出错时返回已读取的部分内容
			res = sb.toString();
		}

		return res;
	}
	/** 获取文件的MD5码 */
	public static String getFileMD5(File file) {
		// Anything that is not a regular file gives null.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		// Reads 5 KB at a time, so memory use does not grow with file size.
		byte buffer[] = new byte[1024 * 5];//5k
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			// The stream is closed here on success and in the catch block on failure; the failure
			// path returns null.
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (in != null) in.close();
			} catch (IOException e2) { }
			return null;
		}
		// An MD5 digest is 16 bytes, so the result is 32 lowercase hex characters.
		return bytesToHexString(digest.digest());
	}

	/**
	 * Turns each byte into two lowercase hex digits; null or empty input gives null rather than an
	 * empty string.
	 */
	public static String  bytesToHexString(byte[] src){
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF turns a negative byte into a value from 0 to 255: byte -1 becomes
			// 255, written ff.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Values below 16 give a single digit, so a zero is prepended: 10 gives a, which is
			// written 0a.
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}
}
