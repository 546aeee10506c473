package com.aldevik.tikulibrary.tiku.interfaces;

import android.content.Context;

import java.util.ArrayList;

/**
 * 上传答案接口 <br/>
 * </p>
 * 
 */
public interface TKUpLoadAnswerInterface {

	/**
	 * 上传答案 <br/>
	 * 
	 * @param context
	 * @param list
	 *            习题内容list
	 * @param answerList
	 *            答案list
	 * @return 上传结果，可为：{@link com.aldevik.tikulibrary.tiku.constant.TKConstant.UploadAnswerState UploadAnswerState}
	 */
	public int uploadAnswer(Context context, ArrayList<TKQuestionInterface> list, ArrayList<String> answerList) throws Exception;
	
}
