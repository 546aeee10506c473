/*
 * Hands question data to the exam and resolution screens through static fields, not through the
 * Intent. A skipTo method stores the question list, pictures, title and paper id, puts only flags
 * into the Intent and starts TKExamActivity or TKResolutionActivity; the static getters then
 * return what was stored. This state is process-wide, so each skipTo call replaces what the
 * previous one left, and cleanData() resets it.
 */
package com.aldevik.tikulibrary.tiku.util;

import static com.aldevik.tikulibrary.tiku.constant.TKConstant.IntentParams.IS_ASCENDING_TAG;
import static com.aldevik.tikulibrary.tiku.constant.TKConstant.IntentParams.IS_RECORD_CACHE_DATA_TAG;
import static com.aldevik.tikulibrary.tiku.constant.TKConstant.IntentParams.IS_UPLOAD_ABLE;
import static com.aldevik.tikulibrary.tiku.constant.TKConstant.IntentParams.IS_USE_PICTURE_PICKER_TAG;
import static com.aldevik.tikulibrary.tiku.constant.TKConstant.IntentParams.IS_USE_RESOLUTION_TAG;
import static com.aldevik.tikulibrary.tiku.constant.TKConstant.IntentParams.LITMIT_TIME_TAG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.aldevik.tikulibrary.tiku.activity.TKExamActivity;
import com.aldevik.tikulibrary.tiku.activity.TKResolutionActivity;
import com.aldevik.tikulibrary.tiku.constant.TKConstant.AnswerState;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.interfaces.TKUpLoadAnswerInterface;

import java.util.ArrayList;

/**
 * 题库工具类
 *
 */
public class TKUtil {

    /**
     * 初始化练习界面
     *
     * @param context                       需为Activity
     * @param requestCode                   请求码
     * @param dataList                      考卷list
     * @param isUserImagePicker             是否使用图片选择器
     * @param pictures                      图片列表
     * @param title                         习题集标题
     * @param paperId                       习题集id
     * @param upload                        上传类
     * @param isUseResolution               是否为答完题查看解析模式
     * @param isCacheData                   是否为缓存模式
     * @param litmitTime                    考试时长
     * @param isAscending                   起始顺序(正序，倒序)
     * @param isUploadAble                  是否可以上传答案至服务器
     * @return 是否已跳转
     */
    public static boolean skipToExam(Context context, int requestCode, ArrayList<TKQuestionInterface> dataList, boolean isUserImagePicker, ArrayList<String> pictures, String title, String paperId
            , TKUpLoadAnswerInterface upload, boolean isUseResolution, boolean isCacheData, long litmitTime, boolean isAscending, boolean isUploadAble) {
        boolean result = false;
        // A null list or a null paper id makes the call a no-op that returns false: no state
        // changes and no screen starts.
        if (dataList != null && paperId != null) {
            // The caller's list is kept by reference, not copied, so answer states that later
            // change on its questions are seen by getWrongList.
            mDataList = dataList;
            mPaperTitle = title;
            mPictures = pictures;
            mPaperId = paperId;
            // The upload handler reaches TKExamActivity through its static setter, not through the
            // Intent.
            TKExamActivity.setmUpLoadAnswerInterface(upload);
            // context must be an Activity; otherwise the cast below throws ClassCastException
            // after the static fields have already been overwritten.
            Intent examIntent = new Intent(context, TKExamActivity.class);
            examIntent.putExtra(IS_USE_RESOLUTION_TAG, isUseResolution);
            examIntent.putExtra(IS_RECORD_CACHE_DATA_TAG, isCacheData);
            // litmitTime is stored as a long, so the receiver must read this key as a long extra;
            // reading it as an int yields the default value instead.
            examIntent.putExtra(LITMIT_TIME_TAG, litmitTime);
            examIntent.putExtra(IS_ASCENDING_TAG, isAscending);
            examIntent.putExtra(IS_UPLOAD_ABLE, isUploadAble);
            examIntent.putExtra(IS_USE_PICTURE_PICKER_TAG, isUserImagePicker);
            ((Activity) context).startActivityForResult(examIntent, requestCode);
            // true means the screen was started, and its result comes back to the caller
            // Activity's onActivityResult with requestCode.
            result = true;
        }

        return result;
    }

    /**
     * This is the single-question form of the method above: it makes the same checks and puts the
     * same extras, but wraps the question in a one-element list.
     */
    public static boolean skipToExam(Context context, int requestCode, TKQuestionInterface data, boolean isUserImagePicker, ArrayList<String> pictures, String title, String paperId
            , TKUpLoadAnswerInterface upload, boolean isUseResolution, boolean isCacheData, long litmitTime, boolean isAscending, boolean isUploadAble) {
        boolean result = false;
        if (data != null && paperId != null) {
            // A new list is made here, so a list that an earlier list-based call stored by
            // reference, and that its caller still holds, keeps its questions.
            mDataList = new ArrayList<TKQuestionInterface>();
            mDataList.add(data);

            mPictures = pictures;
            mPaperTitle = title;
            mPaperId = paperId;
            TKExamActivity.setmUpLoadAnswerInterface(upload);
            Intent examIntent = new Intent(context, TKExamActivity.class);
            examIntent.putExtra(IS_USE_RESOLUTION_TAG, isUseResolution);
            examIntent.putExtra(IS_RECORD_CACHE_DATA_TAG, isCacheData);
            examIntent.putExtra(LITMIT_TIME_TAG, litmitTime);
            examIntent.putExtra(IS_ASCENDING_TAG, isAscending);
            examIntent.putExtra(IS_UPLOAD_ABLE, isUploadAble);
            examIntent.putExtra(IS_USE_PICTURE_PICKER_TAG, isUserImagePicker);
            ((Activity) context).startActivityForResult(examIntent, requestCode);
            result = true;
        }

        return result;
    }

    /**
     * 初始化解析界面
     *
     * @param context
     * @param dataList 考卷list
     */
    public static boolean skipToResolution(Context context, ArrayList<TKQuestionInterface> dataList, boolean isUserImagePicker, ArrayList<String> pictures, String title, String paperId) {
        boolean result = false;
        // Unlike skipToExam, only the picture-picker flag travels in the Intent, no upload handler
        // is set, and startActivity is used, so no result returns to the caller.
        if (dataList != null && paperId != null) {
            mDataList = dataList;
            mPictures = pictures;
            mPaperTitle = title;
            mPaperId = paperId;
            Intent examIntent = new Intent(context, TKResolutionActivity.class);
            examIntent.putExtra(IS_USE_PICTURE_PICKER_TAG, isUserImagePicker);
            context.startActivity(examIntent);

            result = true;
        }

        return result;
    }

    public static boolean skipToResolution(Context context, TKQuestionInterface data, boolean isUserImagePicker, ArrayList<String> pictures, String title, String paperId) {
        boolean result = false;
        // Only data is checked here; a null paperId is stored as given, after which checkData()
        // returns false.
        if (data != null) {
            mDataList = new ArrayList<TKQuestionInterface>();
            mDataList.add(data);
            mPictures = pictures;
            mPaperTitle = title;
            mPaperId = paperId;
            Intent examIntent = new Intent(context, TKResolutionActivity.class);
            examIntent.putExtra(IS_USE_PICTURE_PICKER_TAG, isUserImagePicker);
            context.startActivity(examIntent);
            result = true;
        }

        return result;
    }

    /**
     * Rebuilds and returns the same list object on every call, so a list obtained earlier changes
     * when this is called again. For example, with answer states 1, 0, 2, 3 the list holds the
     * second and third questions.
     */
    public static ArrayList<TKQuestionInterface> getWrongList() {
        // cleanData() sets the list to null
        if (mWrongList == null) {
            mWrongList = new ArrayList<TKQuestionInterface>();
        }
        mWrongList.clear();
        if (mDataList != null && mDataList.size() > 0) {
            for (TKQuestionInterface itemQuestion : mDataList) {
                // Unanswered questions (state 2) count as wrong alongside state 0; right (1) and
                // no-answer-needed (3) are left out, and null entries are skipped.
                if (itemQuestion != null && (itemQuestion.getAnswerState() == AnswerState.ANSWERSTATE_WRONG || itemQuestion.getAnswerState() == AnswerState.ANSWERSTATE_NOANSWER)) {
                    mWrongList.add(itemQuestion);
                }
            }
        }

        return mWrongList;
    }

    public static ArrayList<TKQuestionInterface> getDataList() {
        return mDataList;
    }

    public static ArrayList<String> getPictures() {
        return mPictures;
    }

    /**
     * Replaces only the pictures; the list, title and id stay as the last skipTo call set them.
     */
    public static void setPictures(ArrayList<String> pictures) {
        mPictures = pictures;
    }

    public static String getPaperId() {
        return mPaperId;
    }

    public static String getPaperTitle() {
        return mPaperTitle;
    }

    /**
     * Returns true after a skipTo call that stored a non-null list and paper id, and false after
     * cleanData(), when getDataList and getPaperId return null.
     */
    public static boolean checkData() {
        return mDataList != null && mPaperId != null;
    }

    public static void cleanData() {
        if (mDataList != null) {
            // Only the reference is dropped: mDataList may be a list that its caller still holds.
            mDataList = null;
        }
        // The wrong list is owned here, so it is emptied before the reference is dropped; any list
        // handed out earlier by getWrongList becomes empty too.
        if (mWrongList != null) {
            mWrongList.clear();
            mWrongList = null;
        }
        // mPictures is left as it was, so the last call's pictures stay until replaced.
        mPaperId = null;
        mPaperTitle = null;
    }

    /**
     * 考卷数据list
     */
    private static ArrayList<TKQuestionInterface> mDataList = new ArrayList<TKQuestionInterface>();

    /**
     * 错题list
     */
    private static ArrayList<TKQuestionInterface> mWrongList = new ArrayList<TKQuestionInterface>();

    /**
     * 图片列表
     */
    private static ArrayList<String> mPictures = new ArrayList<String>();

    /**
     * 习题集id
     */
    private static String mPaperId;

    /**
     * 习题集标题语
     */
    private static String mPaperTitle;

}
