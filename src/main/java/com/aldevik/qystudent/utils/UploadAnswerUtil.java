/*
 * Sends a student's answers to the upload-answer endpoint as a URL-encoded POST form and turns the
 * JSON reply into one of the status codes below. The call blocks the calling thread for the whole
 * exchange, up to 10 seconds each for connecting and reading. Any transport failure, a non-200
 * reply, a body that is not JSON, or a missing or non-numeric "result" gives
 * UPLOAD_ANSWER_SERVICE_ERROR. Otherwise a result of 0 maps to success, 320101 to timeout, -1 to
 * again, and any other number to failure.
 */
package com.aldevik.qystudent.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传答案工具类
 * 
 */
public class UploadAnswerUtil {
	/**
	 * 上传成功
	 */
	public final static int UPLOAD_ANSWER_SUCCESS = 1000;
	/**
	 * 上传失败
	 */
	public final static int UPLOAD_ANSWER_FLASE = -100;
	/**
	 * 数据传输问题
	 */
	public final static int UPLOAD_ANSWER_SERVICE_ERROR = -101;
	/**
	 * 服务器返回结果码 -1
	 */
	public final static int UPLOAD_ANSWER_AGAIN = -102;
	/**
	 * 服务器返回结果码 320101
	 */
	public final static int UPLOAD_ANSWER_TIMEOUT = -103;
	
	/**
	 * 提交答案
	 */
	public static int uploadAnswer(String appKey, String paperUuid, String userId, 
			String answers, String teamId, String startDate, 
			String endDate, int type, int taskId, int unitId, String fileUuid){
		BufferedReader bReader = null;
		// Lines are appended with no separator; the text stays empty when the status is not 200,
		// and an empty string later fails JSON parsing.
		String result = "";
		HttpURLConnection httpConnection = null;
		String paramsString = "";
		URLManageUtil urlManageUtil = URLManageUtil.getInstance();
		try {
			// Each value is UTF-8 URL-encoded and the pairs are joined with "&"; the last pair has
			// no trailing separator.
			String AND = "&";
			paramsString += "appKey=" + URLEncoder.encode(appKey, "UTF-8") + AND;
			paramsString += "paperUuId=" + URLEncoder.encode(paperUuid, "UTF-8") + AND;
			paramsString += "userId=" + URLEncoder.encode(userId, "UTF-8") + AND;
			paramsString += "answers=" + URLEncoder.encode(answers, "UTF-8") + AND;
			paramsString += "teamId=" + URLEncoder.encode(teamId, "UTF-8") + AND;
			// For the study-file type, both dates become the text "null" and unitId is added; for
			// example, unitId 12 adds "unitId=12&" before "startDate=null&endDate=null&". Other
			// types send their own dates and no unitId.
			if (type == Constants.QuestionType.QUESTION_TYPE_STUDY_FILE) {
				startDate = "null";
				endDate = "null";
				paramsString += "unitId=" + URLEncoder.encode(unitId + "", 
						"UTF-8") + AND;
			} 
			paramsString += "startDate=" + URLEncoder.encode(startDate, "UTF-8") + AND;
			paramsString += "endDate=" + URLEncoder.encode(endDate, "UTF-8") + AND;
			paramsString += "type=" + URLEncoder.encode(type + "", "UTF-8") + AND;
			// The task id is sent under the key "ownerId".
			paramsString += "ownerId=" + URLEncoder.encode(taskId + "", "UTF-8") + AND;
			// A null fileUuid is sent as the literal text "null".
			paramsString += "fileUuid=" + URLEncoder.encode(fileUuid == null ? "null" : fileUuid, "UTF-8");
			// The address is read from the shared URLManageUtil at call time, so it uses whatever
			// base is current.
			URL urlObejct = new URL(urlManageUtil.getUploadAnswerUrl());
			httpConnection = (HttpURLConnection) urlObejct.openConnection();
			httpConnection.setDoInput(true);// 允许输入流，即允许下载
			httpConnection.setDoOutput(true);// 允许输出流，即允许上传
			httpConnection.setUseCaches(false);// 不使用缓冲
			httpConnection.setConnectTimeout(10000);//设置连接超时为10s
			httpConnection.setReadTimeout(10000);
			httpConnection.setRequestMethod("POST");// 使用post方式
			httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");// 设置content-type
			httpConnection.connect();// 连接
			// 写入参数
			OutputStreamWriter osw = new OutputStreamWriter(httpConnection.getOutputStream(),"UTF-8");
			osw.write(paramsString);
			osw.flush();
			osw.close();
			// 读取返回内容
			if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String inputLine = "";
				bReader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
				while ((inputLine = bReader.readLine()) != null) {
					result += inputLine;
				}
				bReader.close();
			}
		} catch (SocketTimeoutException e) {
			return UPLOAD_ANSWER_SERVICE_ERROR;
		} catch (ProtocolException e) {
			return UPLOAD_ANSWER_SERVICE_ERROR;
		} catch (IOException e) {
			return UPLOAD_ANSWER_SERVICE_ERROR;
		} finally {
			try {
				// Runs on every exit path, including the early returns from the catches.
				if (httpConnection != null) 
					httpConnection.disconnect();
				if (bReader != null)
					bReader.close();
			} catch (IOException e) { }
		}
		
		// 解析数据
		String code = null;
		try {
			JSONObject resultObject = new JSONObject(result);
			if (resultObject.has("result") && !resultObject.isNull("result"))
				code = resultObject.getString("result");
		} catch (JSONException e) {
			return UPLOAD_ANSWER_SERVICE_ERROR;
		}
		// Reached when "result" is absent or is JSON null.
		if (code == null) {
			return UPLOAD_ANSWER_SERVICE_ERROR;
		}
		int resultCode;
		try {
			resultCode = Integer.parseInt(code);
		} catch (NumberFormatException e) {
			return UPLOAD_ANSWER_SERVICE_ERROR;
		}

		// 0 means accepted; 320101 and -1 get their own codes so callers can react to them
		// separately.
		if (resultCode == 0) {
			return UPLOAD_ANSWER_SUCCESS;
		} else if (resultCode == 320101){
			return UPLOAD_ANSWER_TIMEOUT;
		} else if (resultCode == -1){
			return UPLOAD_ANSWER_AGAIN;
		} else {
			return UPLOAD_ANSWER_FLASE;
		}
	}
}
