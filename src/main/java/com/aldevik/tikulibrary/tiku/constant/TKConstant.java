/*
 * Groups the library's shared constants in nested classes: integer codes for question types,
 * answer results and upload results, display settings, option letters, and the string keys that
 * TKUtil writes into the launch Intents of the exam and resolution screens.
 */
package com.aldevik.tikulibrary.tiku.constant;

import java.util.Arrays;
import java.util.List;

/**
 * 题库Demo常量类 <br/>
 * </p>
 * 
 */
public class TKConstant {

	/**
	 * 小题类型
	 * 
	 */
	public static class Question {

		/** 单选题 */
		public static final int QUESTION_TYPE_SINPLECHOICE = 1;

		/** 多选题 */
		public static final int QUESTION_TYPE_MULTIPLECHOICE = 2;

		/** 判断题 */
		public static final int QUESTION_TYPE_JUDGE = 3;

		/** 填空题 */
		public static final int QUESTION_TYPE_BLANK = 4;

		/** 问答题 */
		public static final int QUESTION_TYPE_LETTER = 5;

		/** 无效 */
		public static final int QUESTION_TYPE_INVALID = 0;
	}

	/**
	 * 作答结果
	 * 
	 */
	public static class AnswerState {

		/** 回答正确 */
		public static final int ANSWERSTATE_RIGHT = 1;

		/** 回答错误 */
		public static final int ANSWERSTATE_WRONG = 0;

		/** 未作答 */
		public static final int ANSWERSTATE_NOANSWER = 2;

		/** 不用作答 */
		public static final int ANSWERSTATE_NEEDNTANSWER = 3;

	}

	/**
	 * 上传作答结果
	 * 
	 */
	public static class UploadAnswerState {

		/** 上传成功 */
		public static final int UPLOAD_ANSWER_SUCCESS = 1000;

		/** 服务器错误 */
		public static final int UPLOAD_ANSWER_SERVICE_ERROR = -101;

		/** 上传失败 */
		public static final int UPLOAD_ANSWER_FLASE = -100;

		/** 上传超时 */
		public static final int UPLOAD_ANSWER_TIMEOUT = -103;

		/** 再次提交 */
		public static final int UPLOAD_ANSWER_AGAIN = -102;
	}

	/**
	 * The colour is given as a #RRGGBB hex string rather than as a packed int.
	 */
	public static class Color {
		/** 答案允许选择选项时的背景色 */
		public static final String ALLOW_CHOICE_COLOR = "#6bc7ff";

	}

	public static class State {
		/** 日间 */
		public static final int STATE_DAY = 0;

		/** 夜间 */
		public static final int STATE_NIGHT = 1;
	}

	/**
	 * Codes 0 to 2 rank font sizes from small to large.
	 */
	public static class TextSize {
		/** 字体大小调整-小 */
		public static final int TEXTSIZE_LOW = 0;

		/** 字体大小调整-中 */
		public static final int TEXTSIZE_MEDIUM = 1;

		/** 字体大小调整-大 */
		public static final int TEXTSIZE_HEIGHT = 2;
	}

	public static class Census {
		/** 统计界面刷新 */
		public static final String REFLESH = "CENSUS_REFLESH";
	}

	/**
	 * 所有选项字母
	 * 
	 */
	public static class Letter {
		/**
		 * Index i gives the letter for option i; for example, index 0 is A and index 3 is D, so at
		 * most 26 options can be labelled.
		 */
		public static final String[] RADIO_OPTIONS_ARRAY = new String[] { "A",
				"B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
				"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

		/**
		 * This is a fixed-size view backed by the array: indexOf("C") returns 2, add or remove
		 * throws UnsupportedOperationException, and set writes through to RADIO_OPTIONS_ARRAY.
		 */
		public static final List<String> RADIO_OPTIONS_LIST = Arrays
				.asList(RADIO_OPTIONS_ARRAY);

	}
	
	/**
	 * These are the extra keys TKUtil puts into the launch Intents. A reader must use the same key
	 * and the type stored with it: boolean for every key except LITMIT_TIME_TAG, which holds a
	 * long.
	 */
	public static class IntentParams {
		public static final String IS_USE_RESOLUTION_TAG = "isUseResolution";
		
		public static final String IS_RECORD_CACHE_DATA_TAG = "isCacheData";
		
		public static final String LITMIT_TIME_TAG = "litmitTime";
		
		public static final String IS_ASCENDING_TAG = "isAscending";
		
		public static final String IS_UPLOAD_ABLE = "isUploadAble";
		
		public static final String IS_USE_PICTURE_PICKER_TAG = "isUsePicturePicker";
	}

}
