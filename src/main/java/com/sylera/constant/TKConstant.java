/*
 * Groups the numeric codes, strings and letters that the question-bank code shares: question
 * types, answer states, day and night mode, font sizes, choice letters, intent extra keys and a
 * broadcast name. Callers compare against these exact values, for example TKUtil.getWrongList
 * selects questions by answer state and TKUtil.skipToExam writes its extras under the IntentParams
 * keys, so changing a value changes what those comparisons and lookups match.
 */
package com.sylera.constant;

import java.util.Arrays;
import java.util.List;

/**
* @description: 常量类
*/
public class TKConstant {
	
	/**
	 * 题型
	 */
	public static class Question {
		public static final int QUESTION_TYPE_INVALID = 0;	/* 	无效题型 */
		public static final int QUESTION_TYPE_SINPLECHOICE = 1;	/* 	单选 */
		public static final int QUESTION_TYPE_MULTIPLECHOICE = 2; /* 多选 */
		public static final int QUESTION_TYPE_JUDGE = 3; /*	判断 	*/
		public static final int QUESTION_TYPE_BLANK = 4; /*	填空 	*/
		public static final int QUESTION_TYPE_LETTER = 5; /*	信件 	*/
	}
	
	/**
	 * 作答状态
	 */
	public static class AnswerState {
		/**
		 * TKUtil.getWrongList counts both WRONG and NOANSWER as wrong when it builds its list.
		 */
		public static final int ANSWERSTATE_WRONG = 0;	//回答错误 
		public static final int ANSWERSTATE_RIGHT = 1; //回答正确
		public static final int ANSWERSTATE_NOANSWER = 2; //题目未做
		public static final int ANSWERSTATE_NEEDNTANSWER = 3; //不需要作答
	}
	
	/**
	 * 色彩选项
	 */
	public static class Color {
		public static final String ALLOW_CHOICE_COLOR = "#6bc7ff";  //选中选项可选颜色
	}
	
	/**
	 * 日夜间模式选项
	 */
	public static class State {
		public static final int STATE_DAY = 0;	//日间模式
		public static final int STATE_NIGHT = 1; //夜间模式
	}
	
	/**
	 * 字号选项
	 */
	public static class TextSize {
		public static final int TEXTSIZE_LOW = 0;	//小号字体
		public static final int TEXTSIZE_MEDIUM = 1; //中号字体
		public static final int TEXTSIZE_HEIGHT = 2; //大号字体
	}
	
	/**
	 * 例如：abcdef...
	 */
	public static class Letter {
		//选择题模式下 真实的答案项
		public static final String[] RADIO_OPTIONS_ARRAY = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
		
		/**
		 * A fixed-size view over the array: index 0 is "A", so a zero-based option index maps to
		 * its letter; set writes through to the array, and add or remove throw
		 * UnsupportedOperationException.
		 */
		public static final List<String> RADIO_OPTIONS_LIST = Arrays.asList(RADIO_OPTIONS_ARRAY);
	}
	
	/**
	 * Activity跳转传参 TAG
	 */
	public static class IntentParams {
		/**
		 * Keys under which TKUtil.skipToExam puts its extras on the exam activity's intent;
		 * whatever reads them must use the same strings.
		 */
		public static final String LITMIT_TIME_TAG = "litmitTime";   					//考试倒计时时间
		public static final String IS_ASCENDING_TAG = "isAscending";  				//考试倒计时模式（倒/正）
		public static final String IS_CACHE_DATA_TAG = "isCacheData";					//考试模式（缓存/非）
		public static final String IS_USE_RESOLUTION_TAG = "isUseResolution";		//考试模式（讲解/非）
	}
	
	/**
	 * 广播
	 */
	public static class Census{
		//更新学情报表
		public static final String REFLESH = "CENSUS_REFLESH";
	}
}
