package com.aldevik.tikulibrary.tiku.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

/**
 * 由相册返回的Uri取得图片的文件路径（含4.4起的文档Uri）
 *
 */
public class GetPathFromUri4kitkat {

	/**
	 * The file path behind a picked picture: a file uri's own path; for a document uri (Android
	 * 4.4 and later) the file in external storage, in downloads or in the media store; for any
	 * other content uri its data column. Null when the uri leads to no file.
	 */
	public static String getPath(Context context, Uri uri) {
		// A document uri from any other authority returns null. It is not tried as a plain content
		// uri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids take the form "type:id". For example, "image:42" splits into "image"
			// and "42", and "primary:DCIM/a.jpg" into "primary" and "DCIM/a.jpg".
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume is resolved. Other volumes fall through to null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1)
					return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// The whole id is parsed as a number. A non-numeric id throws
				// NumberFormatException here, outside getDataColumn's catch.
				return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[0])), null, null);
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				Uri contentUri;
				// Any type other than image or video is looked up among audio files.
				if ("image".equals(split[0]))
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if ("video".equals(split[0]))
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
			// Only the first row is read. An empty result or a failing query gives null, and the
			// cursor is always closed.
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
		} catch (Exception e) {
			Log.v("picture path error", e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
