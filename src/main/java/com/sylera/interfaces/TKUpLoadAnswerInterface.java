package com.sylera.interfaces;

import java.util.ArrayList;

/**
 * 
* @description: 用户提交接口
 */
public interface TKUpLoadAnswerInterface {
	
	/**
	 * 上传答案回调接口
	 * @param list 用户答案
	 * @return
	 */
	public boolean uploadAnswer(ArrayList<TKQuestionInterface> list) throws Exception;
	
}
