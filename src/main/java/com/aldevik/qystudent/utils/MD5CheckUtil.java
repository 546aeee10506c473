/*
 * Asks the server which files, identified by MD5, it already has. checkMD5 POSTs a form body to
 * the URL from URLManageUtil, reads the whole response as text and parses it into FileExistBean
 * items through BasicList. A network failure, a non-200 status, an empty body or a non-success
 * result code each give null.
 */
package com.aldevik.qystudent.utils;

import android.text.TextUtils;
import android.util.Log;

import com.aldevik.common.apijson.BasicList;
import com.aldevik.qystudent.model.FileExistBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 
* @className MD5CheckUtil.java
* @function 检查文件是否在服务器上存在
*
 */
public class MD5CheckUtil {
	/**
	 * 
	* @function 根据文件MD5向服务器查询文件是否存在，失败时返回null
	*
	 */
	public static ArrayList<FileExistBean> checkMD5(String appKey, String fileMd5s, String sources) {
		URLManageUtil urlManageUtil = URLManageUtil.getInstance();
		// 定义一个字符串用来存储网页内容
		String result = "";
		// 定义连接和缓冲字符输入流
		HttpURLConnection connection = null;
		BufferedReader in = null;
		try {
			// 拼接请求参数
			String params = "";
			params += "appKey" + "=";
			// appKey must be non-null because it goes straight to URLEncoder.encode. A null
			// fileMd5s or sources is sent as the literal text "null".
			params += URLEncoder.encode(appKey, "UTF-8") + "&";
			params += "fileMd5" + "=";
			params += URLEncoder.encode((fileMd5s == null ? "null": fileMd5s), "UTF-8") + "&";
			params += "source" + "=";
			params += URLEncoder.encode((sources == null ? "null": sources), "UTF-8");
			
			URL url = new URL(urlManageUtil.getExistByFilesURl());
			// 初始化一个链接到那个url的连接
			connection = (HttpURLConnection) url.openConnection();
			// 对连接进行设置
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// 设置超时时间
			connection.setConnectTimeout(10000);
			// 设置阅读超时时间
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// 开始连接
			connection.connect();
			
			// 写数据到服务端
			OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			out.write(params);
			// 刷新
			out.flush();
			// 关闭流
			out.close();
			
			// Any other status leaves result empty, which falls through to the null return below.
			if (connection.getResponseCode() == 200) {
				// 获取响应的输入流对象
				in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				// 存储读取的每一行
				String line = "";
				// 从输入流中读取数据
				while ((line = in.readLine()) != null) {
					// Lines are appended without separators.
					result += line;
				}
				// 关闭流
				in.close();
			}
		} catch (SocketTimeoutException e) {
			Log.e("check md5", "SocketTimeoutException");
			return null;
		} catch (ProtocolException e) {
			Log.e("check md5", "ProtocolException");
			return null;
		} catch (IOException e) {
			Log.e("check md5", e.toString());
			return null;
		} finally {
			// The writer is closed inside the try. This block closes the reader a second time if
			// it was opened and ignores any error from doing so.
			try {
				if (connection != null) {
					connection.disconnect();
				}
				
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				
			}
		}
		
		BasicList<FileExistBean> mBasicList;
		ArrayList<FileExistBean> fileExistBeans = null;
		if (result != null && !TextUtils.isEmpty(result)) {
			mBasicList = new BasicList<FileExistBean>();
			mBasicList.fromJson(result, FileExistBean.class);
			
			fileExistBeans = new ArrayList<FileExistBean>();
			// Success means the trimmed result code is exactly "0". A success with an empty data
			// list returns an empty, non-null list.
			if (ServerResult.isRequestSuccess(mBasicList.getResult())) {
				List<FileExistBean> parsedBeans = mBasicList.getData();
				
				for (int i = 0; i < parsedBeans.size(); i++) {
					FileExistBean feb = parsedBeans.get(i);
					// Each parsed bean is copied field by field into a new FileExistBean, and the
					// parsed list is then cleared, so callers hold only the copies.
					FileExistBean newfeb = new FileExistBean();
					newfeb.setExist(feb.isExist());
					newfeb.setSource(feb.getSource());
					newfeb.setFileMd5(feb.getFileMd5());
					newfeb.setFileUrl(feb.getFileUrl());
					newfeb.setFileUuid(feb.getFileUuid());
					fileExistBeans.add(newfeb);
				}
				
				parsedBeans.clear();
				return fileExistBeans;
			}
		}
		
		return null;
	}
	
}
