package com.aldevik.qystudent.utils;

/**
* 科目代码
* 0-综合
* 11-思想品德,社会
* 12-政治
* 13-语文
* 14-数学
* 15-科学
* 16-Physical 物理
* 17-Chemistry 化学
* 18-Biology 生物
* 20-地理
* 21-历史
* 22-体育
* 23-美术
* 24-音乐
* 25-书法
* 41-ENGLIST
* 61-信息技术
* 62-劳动与技术
*
*/

public class SubjectCode {
	/**
	 * Codes are kept as strings to compare with server values; these are the 18 codes listed in
	 * the class comment.
	 */
	public static final String COMPREHENSIVE_CLASS_ID = "0"; // 综合
	public static final String MATH_CLASS_ID = "14"; // 数学
	public static final String YUWEN_CLASS_ID = "13"; // 语文
	public static final String ENGLIST_CLASS_ID = "41"; // 英语
	public static final String POLITICS_CLASS_ID = "12"; // 政治
	public static final String SCIENCE_CLASS_ID = "15"; // 科学
	/**
	 * Code 11 covers both subjects named for it in the class comment.
	 */
	public static final String SOCIETY_CLASS_ID = "11"; // 思品
	public static final String PHYSICS_CLASS_ID = "16"; // 物理
	public static final String CHEMISTRY_CLASS_ID = "17"; // 化学
	public static final String BIOLOGY_CLASS_ID = "18"; // 生物
	public static final String GEOGRAPHY_CLASS_ID = "20"; // 地理
	public static final String HISTORY_CLASS_ID = "21";// 历史
	public static final String SPORTS_CLASS_ID = "22"; // 体育
	public static final String YISHU_CLASS_ID = "23"; // 美术
	public static final String MUSIC_CLASS_ID = "24"; // 音乐
	public static final String CALLIGRAPHY_CLASS_ID = "25"; // 书法
	public static final String INFORMATION_CLASS_ID = "61"; // 信息技术
	public static final String LAODONGYUJISHU_CLASS_ID = "62"; // 劳动与技术
}
