/*
 * Gathers the app's shared key strings, folder names, storage paths and code tables as static
 * final fields, with the code tables grouped into nested classes by kind.
 */
package com.aldevik.qystudent.utils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class Constants {

	/**
	 * These values are key names rather than URLs, and each address key has a matching port key.
	 */
	public static final String BASE_URL ="base_url";
	public static final String BASE_URL_PORT ="base_url_port";

	public static final String BASE_WITH_API_URL = "base_with_api_url";
	public static final String BASE_WITH_API_URL_PORT = "base_with_api_url_port";

	/**
	 * Bare folder and file names that contain no path separators.
	 */
	public static final String DL_LOCAL_FOLDER_PATH = "LDBDownload";
	public static final String XEP_DATA_FOLDER = "LDBXEPData";
	public static final String XEP_DOCUMENT = "document.json";
	public static final String XEP_IMAGE_FOLDER = "images";
	public static final String IMAGE_DL_LOCAL_FOLDER_PATH = "LDBImageDownload";
    public static final String IMAGE_COMPRESS_LOCAL_FOLDER_PATG = "LDVImageCompress";
	public static final String  INFORMATION = "com.aldevik.qystudent.information";

	public static final String SCHOOL_NAME = "school_name";
	public static final String LOGIN_ACCOUNT = "login_account";
	public static final String LOGIN_PASSWORD = "login_password";

	public static final String LG_PWD = "{GZXTJY}";
    /**
     * Built once, when the class is first loaded, from Tool.getSdcardPath(). FILE_APK_DIR and
     * FILE_ZOOM_DIR are derived from it at the same time, so none of them reflects a later change
     * to that path.
     */
    public static final String ROOT_DIR = Tool.getSdcardPath() + File.separator
            + "qystudent";//应用缓存主目录
    public static final String FILE_APK_DIR = ROOT_DIR + File.separator + "apkFile";//apk升级包存放路径
    public static final String FILE_ZOOM_DIR = ROOT_DIR + File.separator + "zoomImage";//放大图片路径

    /**习题类型**/
    public static class QuestionType{
        /**
         * Int codes 1 to 4, unlike the string codes used in StudyFileUintType.
         */
        public static final int QUESTION_TYPE_HOME_WORK = 1;
        public static final int QUESTION_TYPE_EXAM = 2;
        public static final int QUESTION_TYPE_EXERCISE = 3;
        public static final int QUESTION_TYPE_STUDY_FILE = 4;
    }

    /**试题类型**/
    public static class QuestionTypeString{
        /**
         * Exact strings, including the mixed case of trueOrFalse.
         */
        public static final String QUESTIONTYPE_RADIO = "radio", QUESTIONTYPE_CHECKBOX = "checkbox",
                QUESTIONTYPE_BLANK = "blank", QUESTIONTYPE_WORD = "word", QUESTIONTYPE_TRUEORFALSE = "trueOrFalse",
                QUESTIONTYPE_COMPLEX = "complex";
    }

    /**试题选项**/
    public static class Letter{
        /**
         * Holds the 26 letters in order, so option index i maps to RADIO_OPTIONS_ARRAY[i]; for
         * example, index 2 gives C.
         */
        public static final String[] RADIO_OPTIONS_ARRAY = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        /**
         * Arrays.asList gives a fixed-size view over the same array: indexOf("C") returns 2, set
         * writes through to the array, and add or remove throw UnsupportedOperationException.
         */
        public static final List<String> RADIO_OPTIONS_LIST = Arrays.asList(RADIO_OPTIONS_ARRAY);
    }

    /**学资文件类型**/
    public static class StudyFileUintType{
        /**
         * These codes are strings rather than ints, and they are not consecutive: SUMMARY is "11",
         * following WEIKE at "3".
         */
        public static final String TEXT="1" , EXAM="2" , WEIKE="3" , SUMMARY="11";
    }

    /**视频记录观看时长或是否已看完**/
    public static class VideoRecordKey{
        public static final String USER_ID = "userId", URL = "url", STUDY_STATE = "studyState";
    }

}
