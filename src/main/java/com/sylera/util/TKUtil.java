package com.sylera.util;

import android.content.Context;
import android.content.Intent;

import com.sylera.activity.TKExamActivity;
import com.sylera.activity.TKResolutionActivity;
import com.sylera.constant.TKConstant;
import com.sylera.interfaces.TKQuestionInterface;
import com.sylera.interfaces.TKUpLoadAnswerInterface;

import java.util.ArrayList;

/**
 * @description: 题库工具类
 */
public class TKUtil {

	/**
	 * Static state shared between the launching caller and the exam or resolution screens, which
	 * read it through the getters. It is null after cleanData.
	 */
	private static ArrayList<TKQuestionInterface> mDataList = new ArrayList<TKQuestionInterface>(); // 真正做题的集合数据
	private static ArrayList<TKQuestionInterface> mWrongList = new ArrayList<TKQuestionInterface>();// 错题集合数据
	private static String mPaperId; // 试卷ID
	private static String mPaperTitle; // 试卷标题

	/**
	 * 跳转考试
	 * @param context 
	 * @param dataList 考题
	 * @param paperTitle 试卷名称
	 * @param paperId 试卷ID
	 * @param upload 上传数据
	 * @param isUseResolution 是否直接查看解析
	 * @param isCacheData 是否为正式考试，如果是为true
	 * @param litmitTime 考试时间
	 * @param isAscending 是否正计时
	 * @return 数据是否合法
	 */
	public static boolean skipToExam(Context context, ArrayList<TKQuestionInterface> dataList, String paperTitle, String paperId, TKUpLoadAnswerInterface upload, boolean isUseResolution, boolean isCacheData, long litmitTime, boolean isAscending) {
		boolean isValid = false;
		if(dataList != null && paperId != null){
			// Keeps the caller's list itself, not a copy. Later changes on either side are visible
			// to the other; cleanData and the single-question overloads leave that list as it is.
			mDataList = dataList;
			mPaperTitle = paperTitle;
			mPaperId = paperId;
			TKExamActivity.setmUpLoadAnswerInterface(upload);
			Intent examIntent = new Intent(context, TKExamActivity.class);
			examIntent.putExtra(TKConstant.IntentParams.IS_USE_RESOLUTION_TAG, isUseResolution);
			examIntent.putExtra(TKConstant.IntentParams.IS_CACHE_DATA_TAG, isCacheData);
			examIntent.putExtra(TKConstant.IntentParams.LITMIT_TIME_TAG, litmitTime);
			examIntent.putExtra(TKConstant.IntentParams.IS_ASCENDING_TAG, isAscending);
			context.startActivity(examIntent);
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * 跳转考试
	 * @param context 
	 * @param question 考题
	 * @param paperTitle 试卷名称
	 * @param paperId 试卷ID
	 * @param upload 上传数据
	 * @param isUseResolution 是否直接查看解析
	 * @param isCacheData 是否为正式考试，如果是为true
	 * @param litmitTime 考试时间
	 * @param isAscending 是否正计时
	 * @return 数据是否合法
	 */
	public static boolean skipToExam(Context context, TKQuestionInterface question, String paperTitle, String paperId, TKUpLoadAnswerInterface upload, boolean isUseResolution, boolean isCacheData, long litmitTime, boolean isAscending) {
		boolean isValid = false;
		if(question != null && paperId != null){
			// A new list is made, so a caller's list that an earlier call stored keeps its
			// questions.
			mDataList = new ArrayList<TKQuestionInterface>();
			mDataList.add(question);
			mPaperTitle = paperTitle;
			mPaperId = paperId;
			TKExamActivity.setmUpLoadAnswerInterface(upload);
			Intent examIntent = new Intent(context, TKExamActivity.class);
			examIntent.putExtra(TKConstant.IntentParams.IS_USE_RESOLUTION_TAG, isUseResolution);
			examIntent.putExtra(TKConstant.IntentParams.IS_CACHE_DATA_TAG, isCacheData);
			examIntent.putExtra(TKConstant.IntentParams.LITMIT_TIME_TAG, litmitTime);
			examIntent.putExtra(TKConstant.IntentParams.IS_ASCENDING_TAG, isAscending);
			context.startActivity(examIntent);
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * 跳转解析
	 * @param context 
	 * @param dataList 考题
	 * @param paperTitle 试卷名称
	 * @param paperId 试卷ID
	 * @return 数据是否合法
	 */
	public static boolean skipToResolution(Context context, ArrayList<TKQuestionInterface> dataList, String paperTitle, String paperId) {
		boolean isValid = false;
		if(dataList != null && paperId != null){
			mDataList = dataList;
			mPaperTitle = paperTitle;
			mPaperId = paperId;
			Intent examIntent = new Intent(context, TKResolutionActivity.class);
			context.startActivity(examIntent);
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * 跳转解析
	 * @param context 
	 * @param question 考题
	 * @param paperTitle 试卷名称
	 * @param paperId 试卷ID
	 * @return 数据是否合法
	 */
	public static boolean skipToResolution(Context context, TKQuestionInterface question, String paperTitle, String paperId) {
		boolean isValid = false;
		// Unlike the other entry points, paperId may be null here. checkData will then return
		// false.
		if(question != null){
			mDataList = new ArrayList<TKQuestionInterface>();
			mDataList.add(question);
			mPaperTitle = paperTitle;
			mPaperId = paperId;
			Intent examIntent = new Intent(context, TKResolutionActivity.class);
			context.startActivity(examIntent);
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * 获取错误
	 * @return ArrayList<TKQuestionInterface>
	 */
	public static ArrayList<TKQuestionInterface> getWrongList() {
		// The same list instance is reused and cleared on every call, so an earlier returned list
		// changes too.
		if(mWrongList == null){
			mWrongList = new ArrayList<TKQuestionInterface>();
		}
		mWrongList.clear();
		if(mDataList != null && mDataList.size() > 0){
			for (TKQuestionInterface itemQuestion : mDataList) {
				// Questions that were not answered count as wrong alongside wrongly answered ones.
				if(itemQuestion != null && (itemQuestion.getAnswerState() == TKConstant.AnswerState.ANSWERSTATE_WRONG
						|| itemQuestion.getAnswerState() == TKConstant.AnswerState.ANSWERSTATE_NOANSWER)){
					mWrongList.add(itemQuestion);
				}
			}
		}
		return mWrongList;
	}

	/**
	 * 获取数据集合
	 */
	public static ArrayList<TKQuestionInterface> getDataList() {
		return mDataList;
	}

	/**
	 * 获取试卷ID
	 * @return
	 */
	public static String getPaperId() {
		return mPaperId;
	}
	
	/**
	 * 获取试卷标题
	 * @return
	 */
	public static String getPaperTitle() {
		return mPaperTitle;
	}

	/**
	 * 检验数据是否合法
	 */
	public static boolean checkData() {
		// Must be true before the screens read the static data. It is false after cleanData.
		return mDataList != null && mPaperId != null;
	}

	/**
	 * 清除数据
	 */
	public static void cleanData() {
		// Only the reference is dropped, as a caller may still hold the stored list.
		if(mDataList != null){
			mDataList = null;
		}
		if(mWrongList != null){
			mWrongList.clear();
			mWrongList = null;
		}
		mPaperId = null;
		mPaperTitle = null;
	}
}
