/*
 * Re-encodes an image file on disk as JPEG into a second path, trying to keep the output under a
 * byte limit. compress decodes one full-size bitmap and steps the JPEG quality down. compress2
 * decodes again with a larger sample size on each pass, always at quality 100. Both first check
 * the paths and use getSuffix with isImageFile to accept only the listed extensions, and both
 * delete any existing output file before writing.
 */
package com.aldevik.qystudent.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 
* 类名称：ImageCompressTool
* 类描述：压缩图片的工具类
 */
public class ImageCompressTool {

	/**
	 * 第一种压缩方法
    * 函数名：compress
    * 输入：原图片路径，压缩后图片路径
    * 输出：是否压缩成功
	 */
	public static boolean compress(String srcPath,String outPath) throws Exception{
		if (srcPath == null || TextUtils.isEmpty(srcPath) || outPath == null || TextUtils.isEmpty(outPath)) {
			return false;
		}
		
		File srcFile = new File(srcPath);
		File outFile = new File(outPath);
		// The suffix check is case-sensitive, so "photo.JPG" yields "JPG" and is rejected here; a
		// path with no dot returns the whole path as its suffix.
		if (srcFile == null || !srcFile.exists() || !isImageFile(getSuffix(srcFile.getAbsolutePath()))) {
			return false;
		}
		
		if (outFile != null && outFile.exists()) {
			outFile.delete();
		}
		
		int quality = 100;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		// A source the decoder cannot read, such as a tif, is not compressed.
		if (bitmap == null) {
			return false;
		}
		
		// Quality goes 100, 95, ... down to 50, so at most eleven encodes run. The break at 50
		// keeps that last file even if it is over 100 KB (102400 bytes), so the loop's own bound
		// of 5 is never reached.
		while(quality >= 5) {
			FileOutputStream fOut = new FileOutputStream(outFile);
			boolean flag = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
			fOut.close();
			
			if (flag && outFile != null && outFile.exists() && outFile.length() <= (100 * 1024)) {
				break;
			}
			
			if (quality == 50) {
				break;
			}
			
			if (outFile.exists()) {
				outFile.delete();
			}
			
			quality = quality - 5;
		}
		
		bitmap.recycle();
		// Returns true whenever a bitmap was decoded, whether the loop stopped because the size
		// target was met or because quality 50 was reached.
		return true;
	}
	
	//第二种压缩图片方式
	public static boolean compress2(String srcPath,String outPath) throws Exception{
		if (srcPath == null || TextUtils.isEmpty(srcPath) || outPath == null || TextUtils.isEmpty(outPath)) {
			return false;
		}
		
		File srcFile = new File(srcPath);
		File outFile = new File(outPath);
		
		if (srcFile == null || !srcFile.exists() || !isImageFile(getSuffix(srcFile.getAbsolutePath()))) {
			return false;
		}
		
		if (outFile != null && outFile.exists()) {
			outFile.delete();
		}
		
		// Each pass decodes the source again with inSampleSize i (1 to 20) and writes it at
		// quality 100. The first result of at most 65 KB (66560 bytes) returns true. If all twenty
		// results are larger, the method returns false and leaves no output file.
		for (int i = 1;i <= 20; i++) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = i;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			Bitmap newBitmap = BitmapFactory.decodeFile(srcPath, opts);
			if (newBitmap == null) {
				return false;
			}
			
			File temp = new File(outPath);
			FileOutputStream fOut = new FileOutputStream(temp);
			boolean flag = newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			if (flag) {
				if (newBitmap != null) {
					newBitmap.recycle();
				}
				
				fOut.close();
				if (temp != null && temp.exists() && temp.length() <= (65 * 1024)) {
					return true;
				}
				
				if (temp.exists()) {
					temp.delete();
				}
			} else {
				newBitmap.recycle();
				fOut.close();
			}
		}
		
		return false;
	}
	
	public static boolean isNeedZoom(String fullPath) {
		File newFile = new File(fullPath);
		// A missing file reports length 0, so it gives false.
		long fileLen = newFile.length();
		return fileLen > 100 * 1024;
	}
	
	/***
	 * 函数名：isImageFile
	 * 输入：文件后缀名
	 * 输出：是否为图片文件
	 */
	public static boolean isImageFile(String suffix) {
		if (suffix != null && !TextUtils.isEmpty(suffix)) {
			return suffix.equals("bmp") || suffix.equals("dib") || suffix.equals("gif") || suffix.equals("jfif")
					|| suffix.equals("jpe") || suffix.equals("jpeg") || suffix.equals("jpg") || suffix.equals("png")
					|| suffix.equals("tif") || suffix.equals("tiff") || suffix.equals("ico");
		} else {
			return false;
		}
	}
	
	/***
	 * 函数名：getSuffix
    * 输入：文件路径
    * 输出：最后一个"."之后的后缀名
	 */
	public static String getSuffix(String fullPath) {
		if (fullPath != null && !TextUtils.isEmpty(fullPath)) {
			return fullPath.substring(fullPath.lastIndexOf(".") + 1);
		} else {
			return null;
		}
	}
}
