/*
 * Builds the full address and the request parameters for each server call the app makes. One
 * shared instance holds four changeable base addresses, and every URL getter joins a base with a
 * fixed relative path at call time. A change made through updateUrl, updateFixedUrl or the setters
 * therefore shows up in the next getter call, while addresses fetched earlier keep the old base.
 * Most endpoints use baseUrlWithApi; school search uses schoolDirectoryUrl, the update check uses
 * updateCheckUrl, and the file-exists check and file upload use baseUrl. Each params method
 * returns a new RequestParams filled with the keys that endpoint expects.
 */
package com.aldevik.qystudent.utils;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 网络请求地址链管理工具类
 * 
 */

public class URLManageUtil {
	
	/**
	 * Created on the first getInstance call and then kept, so every caller reads and changes the
	 * same base addresses.
	 */
	private static URLManageUtil instance = null;
	
	/** 根Url，不带API */
	public final static String BASE_URL_DEFAULT = "http://test.edu-service.example";
	/** 根Url,带API */
	public final static String BASE_URL_API_DEFAULT = "http://api.test.edu-service.example";
	/**
	 * Prefix for most endpoint getters; replaced by updateUrl or setBaseUrlWithApi.
	 */
	public String baseUrlWithApi = BASE_URL_API_DEFAULT;
	/**
	 * Prefix only for the file-exists check and file upload paths.
	 */
	public String baseUrl = BASE_URL_DEFAULT;
	/** 学校目录和检查更新的固定地址 */
	public String schoolDirectoryUrl = "https://api.edu-service.example";
	/**
	 * Like schoolDirectoryUrl, this is independent of the two base fields above and is replaced
	 * through updateFixedUrl.
	 */
	public String updateCheckUrl = "https://www.edu-service.example";
	
	/**
	 * Joined to schoolDirectoryUrl, not to baseUrlWithApi, so updateUrl does not move this
	 * endpoint.
	 */
	private String querySchoolBaseUrlByKey = "/school/serverAddress/list";	// 根据用户输入的关键字查询学校列表
	/**
	 * Joined to updateCheckUrl by getUpdateApplicationUrl.
	 */
	private String updateApplicationUrl = "/public/app/release/getCurrent";	// 执行检查更新
	private String loginUrl = "/user/login";				// 登录
	private String roleInfoUrl = "/user/role/get";		// 获取用户角色信息
	private String userInfoUrl = "/user/infomation/get";		// 获取用户信息
	private String learningPlanListUrl = "/learningPlan/task/listByLearner"; // 通过用户id获取学习计划下的任务列表
	/**
	 * Read through getUploadAnswerUrl by UploadAnswerUtil, which builds the form body itself
	 * instead of using a RequestParams.
	 */
	private String uploadAnswersUrl = "/res/paper/answer/upload";		// 上传学生答案
	private String listByExamListUrl = "/exam/listByExamList";		// 老考试列表
	private String ExamListUrl = "/exam/task/listByLearner";		// 考试列表
	private String studyExamUrl = "/exam/task/finish";		// 提交考试
	private String textbookCatalogTreeListUrl = "/res/textbook/catalog/tree/list";		// 获取课本章节树
	private String textbookSchoolListUrl = "/res/textbook/school/list";					// 获取学校
	private String learningPlanListByCatalogUrl = "/learningPlan/task/listByCatalog";	// 通过课文关联获取学习任务列表
	private String learningPlanCatalogAndUnitListUrl = "/learningPlan/task/catalogAndUnit/list";	// 获取学习任务关联课文、关联单元
	private String learningPlanUnitStartListUrl = "/learningPlan/task/unit/start";	// 开始学习
	private String learningPlanUnitFinishUrl = "/learningPlan/task/unit/finish";	// 完成学习
	
	/** 总结学习历史记录 */
	private final String summaryHistoryUrl = "/learningPlan/task/activity/user/list";
	/** 删除总结历史记录 */
	private final String deleteSummaryURl = "/learningPlan/task/activity/user/delete";
	/** 添加总结 */
	private final String addSummaryURl = "/learningPlan/task/activity/user/add";
	/** 文件是否已经上传 */
	private final String existByFilesURl = "/uploader/existByFiles";
	/**
	 * Joined to baseUrl, the base without the API part, as is existByFilesURl.
	 */
	private String uploadFileUrl = "/file/common/file/upload";
	
	// 错题本
	// 我的错题列表接口
	private final String MY_WRONG_QUESTION_URL = "/paper/wrong/user/question/list";
	// 删除错题接口
	private final String DELETE_WRONG_QUESTION_URL = "/paper/wrong/question/delete";
	// 重做错题接口
	private final String REDO_WRONG_QUESTION_URL = "/paper/wrong/question/redo";
	
	/**
	 * Private so the only way to get an object is getInstance.
	 */
	private URLManageUtil() {
		
	}
	
	/**
	 * Returns the shared instance, creating it with the default bases the first time.
	 */
	public static URLManageUtil getInstance() {
		if (instance == null)
			instance = new URLManageUtil();
		return instance;
	}
	
	/**
	 * Joined on each call, so the result follows the current baseUrlWithApi.
	 */
	public String getUploadAnswerUrl() {
		return baseUrlWithApi + uploadAnswersUrl;
	}

	/**
	 * 更新 根Url 和 根Url带Api
	 * 
	 * @param rootUrl
	 * @param rootUrlWithApi
	 */
	public void updateUrl(String rootUrl, String rootUrlWithApi) {
		// Stored as given with no checks; every relative path starts with "/", so a base ending in
		// "/" would yield a doubled slash.
		baseUrl = rootUrl;
		baseUrlWithApi = rootUrlWithApi;
	}

	/**
	 * 更新 学校目录地址 和 检查更新地址
	 */
	public void updateFixedUrl(String schoolDirectoryUrl, String updateCheckUrl) {
		// Leaves baseUrl and baseUrlWithApi untouched; only school search and the update check are
		// affected.
		this.schoolDirectoryUrl = schoolDirectoryUrl;
		this.updateCheckUrl = updateCheckUrl;
	}
	
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Has the same effect as the first half of updateUrl alone.
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getBaseUrlWithApi() {
		return baseUrlWithApi;
	}

	/**
	 * Has the same effect as the second half of updateUrl alone.
	 */
	public void setBaseUrlWithApi(String baseUrlWithApi) {
		this.baseUrlWithApi = baseUrlWithApi;
	}

		
	/**
	 * 
	 * 执行检查更新
	 * 
	 */
	public String getUpdateApplicationUrl() {
		// Uses updateCheckUrl, so this works regardless of which school base is set.
		return updateCheckUrl + updateApplicationUrl;
	}
	
	public RequestParams getUpdateApplicationUrlParams() {
		// The update check sends no arguments, so a fresh empty set is returned.
		return new RequestParams();
	}
	
	/**
	 * 登录
	 * 
	 */
	public String getLoginURl() {
		return baseUrlWithApi + loginUrl;
	}
	 
	/**
	 * Both values are sent exactly as passed; nothing here encodes or hashes the password.
	 */
	public RequestParams getLoginParams(String username, String password) {
		RequestParams rp= new RequestParams();
		rp.put("username", username);
		rp.put("password", password);
		return rp;
	}
	
	/**
	 * 角色信息
	 * 
	 */
	public String getRoleInfoUrl() {
		return baseUrlWithApi + roleInfoUrl;
	}
	
	public RequestParams getRoleInfoParams(int userId) {
		RequestParams rp= new RequestParams();
		rp.put("userId", userId);
		return rp;
	}

	
	/**
	 * 用户信息
	 * 
	 */
	public String getUserInfoUrl() {
		return baseUrlWithApi + userInfoUrl;
	}
	public RequestParams getUserInfoParams(String username) {
		RequestParams rp= new RequestParams();
		rp.put("username", username);
		return rp;
	}
	
	/**
	 * 学习计划列表
	 * 
	 */
	public String getLearningPlanListUrl() {
		return baseUrlWithApi + learningPlanListUrl;
	}
	/**
	 * Paging values are passed through unchanged; the server reads them as pageNumber and
	 * pageSize.
	 */
	public RequestParams getLearningPlanListParams(int userId, 
			String subjectCode, int schoolId, int pageNumber, int pageSize) {
		RequestParams rp= new RequestParams();
		rp.put("userId", userId);
		rp.put("subjectCode", subjectCode);
		rp.put("schoolId", schoolId);
		rp.put("pageNumber", pageNumber);
		rp.put("pageSize", pageSize);
		return rp;
	}
	
	/**
	 * 学校注册使用的根据关键字查询学校列表
	 * @return
	 */
	public String getQuerySchoolBaseUrl() {
		// Uses the school directory base, not the school's API base.
		return schoolDirectoryUrl+querySchoolBaseUrlByKey;
 	}
	public RequestParams getQuerySchoolBaseUrlParams(String key) {
		RequestParams params = new RequestParams();
		// The caller's keyword is sent under the key "schoolName".
		params.put("schoolName", key);
		return params;
	}
	
	/**
	 * 历史考试列表
	 * 
	 */
	public String getListByExamListUrl() {
		return baseUrlWithApi + listByExamListUrl;
	}
	
	/**
	 * This older list pages with "page" and "index" instead of pageNumber and pageSize.
	 */
	public RequestParams getListByExamListParams(int userId, int page, int index) {
		RequestParams rp= new RequestParams();
		rp.put("userId", userId);
		rp.put("page", page);
		rp.put("index", index);
		return rp;
	}
	
	/**
	 * 考试列表
	 * @return
	 */
	public String getExamListUrl() {
		return baseUrlWithApi + ExamListUrl;
	}
	
	/**
	 * Unlike getLearningPlanListParams, this sends no schoolId.
	 */
	public RequestParams getExamListParams(int userId, String subjectCode, int pageNumber, int pageSize) {
		RequestParams rp= new RequestParams();
		rp.put("userId", userId);
		rp.put("subjectCode", subjectCode);
		rp.put("pageNumber", pageNumber);
		rp.put("pageSize", pageSize);
		return rp;
	}
	
	/**
	 * 获取老版考试列表
	 * @param userId
	 * @param page
	 * @param index
	 * @param subjectCode
	 * @return
	 */
	public RequestParams getOldExamListParams(int userId, int page, int index, String subjectCode) {
		// Same keys as getListByExamListParams plus subjectCode; it has no URL getter of its own.
		RequestParams rp= new RequestParams();
		rp.put("userId", userId);
		rp.put("page", page);
		rp.put("index", index);
		rp.put("subjectCode", subjectCode);
		return rp;
	}
	
	/**
	 * 提交考试信息
	 * @return
	 */
	public String getStudyExamUrl() {
		return baseUrlWithApi + studyExamUrl;
	}
	
	/**
	 * finishTime is sent as the caller's string, with no formatting applied here.
	 */
	public RequestParams getStudyExamParams(int userId, int taskId, int examId, String finishTime) {
		RequestParams rp= new RequestParams();
		rp.put("userId", userId);
		rp.put("taskId", taskId);
		rp.put("examId", examId);
		rp.put("finishTime", finishTime);
		return rp;
	}
	
	/**
	 * 获取课本章节树
	 * @return
	 */
	public String getTextbookCatalogTreeListUrl() {
		return baseUrlWithApi + textbookCatalogTreeListUrl;
	}
	
	public RequestParams getTextbookCatalogTreeListParams(int textbookId) {
		RequestParams rp= new RequestParams();
		rp.put("textbookId", textbookId);
		return rp;
	}
	
	/**
	 * 获取学校
	 * @return
	 */
	public String getTextbookSchoolListUrl() {
		return baseUrlWithApi + textbookSchoolListUrl;
	}
	
	public RequestParams getTextbookSchoolListParams(int schoolId) {
		RequestParams rp= new RequestParams();
		rp.put("schoolId", schoolId);
		return rp;
	}
	
	/**
	 * 学习计划列表
	 * 
	 */
	public String getLearningPlanListByCatalogUrl() {
		return baseUrlWithApi + learningPlanListByCatalogUrl;
	}
	/**
	 * Selects tasks by catalog (textbook chapter) rather than by page.
	 */
	public RequestParams getLearningPlanListByCatalogParams(int userId, 
			int schoolId, int catalogId) {
		RequestParams rp= new RequestParams();
		rp.put("userId", userId);
		rp.put("schoolId", schoolId);
		rp.put("catalogId", catalogId);
		return rp;
	}
	
	/**
	 * 学习计划任务-关联单元和课本章
	 * 
	 */
	public String getLearningPlanCatalogAndUnitListUrl() {
		return baseUrlWithApi + learningPlanCatalogAndUnitListUrl;
	}
	/**
	 * Sends the learning plan, user and task ids that identify one task's linked chapters and
	 * units.
	 */
	public RequestParams getLearningPlanCatalogAndUnitListParams(int learningPlanId, 
			int userId, int taskId) {
		RequestParams rp= new RequestParams();
		rp.put("learningPlanId", learningPlanId);
		rp.put("userId", userId);
		rp.put("taskId", taskId);
		return rp;
	}
	
	/**
	 * 学习计划任务-开始学习
	 * 
	 */
	public String getLearningPlanUnitStartListUrl() {
		return baseUrlWithApi + learningPlanUnitStartListUrl;
	}
	
	/**
	 * 我的错题列表
	 * @return
	 */
	public String getMyWrongQuestionUrl() {
		return baseUrlWithApi + MY_WRONG_QUESTION_URL;
	}
	
	/**
	 * Like the exam list, paging uses pageNumber and pageSize, with appKey added.
	 */
	public RequestParams getMyWrongQuestionParams(String appKey, int userId, String subjectCode, 
			int pageNumber, int pageSize) {
		RequestParams rp= new RequestParams();
		rp.put("appKey", appKey);
		rp.put("userId", userId);
		rp.put("subjectCode", subjectCode);
		rp.put("pageNumber", pageNumber);
		rp.put("pageSize", pageSize);
		return rp;
	}
	
	/**
	 * 删除错题本中的一道题目
	 * @return
	 */
	public String getDeleteWrongQuestionUrl() {
		return baseUrlWithApi + DELETE_WRONG_QUESTION_URL;
	}
	
	public RequestParams getDeleteWrongQuestionParams(String appKey, int wrongId) {
		RequestParams rp= new RequestParams();
		rp.put("appKey", appKey);
		// The wrong-question id is sent under the key "userWrongId".
		rp.put("userWrongId", wrongId);
		return rp;
	}
	
	/**
	 * 重做错题接口
	 * @return
	 */
	public String getRedoWrongQuestionUrl() {
		// No params method exists for this endpoint; UploadWrongQuestionAnswerUtil posts its own
		// form body here.
		return baseUrlWithApi + REDO_WRONG_QUESTION_URL;
	}
	
	/**
	 * Parameters for the start-learning URL; same three keys as the finish and summary-history
	 * sets.
	 */
	public RequestParams getLearningPlanUnitStartListParams(int unitId, 
			int userId, int taskId) {
		RequestParams rp= new RequestParams();
		rp.put("unitId", unitId);
		rp.put("userId", userId);
		rp.put("taskId", taskId);
		return rp;
	}
	
	/**
	 * 学习计划任务-完成学习
	 * 
	 */
	public String getLearningPlanUnitFinishUrl() {
		return baseUrlWithApi + learningPlanUnitFinishUrl;
	}
	public RequestParams getLearningPlanUnitFinishParams(int unitId, 
			int userId, int taskId) {
		RequestParams rp= new RequestParams();
		rp.put("unitId", unitId);	// 单元id
		rp.put("userId", userId);	// 当前用户id
		rp.put("taskId", taskId);	// 作业id
		return rp;
	}
	
	/**
	 * 总结历史列表
	 * 
	 */
	public String getSummaryHistoryURl() {
		return baseUrlWithApi + summaryHistoryUrl;
	}
	
	/**
	 * Same keys as the start and finish sets, here used to list the summaries for one unit and
	 * task.
	 */
	public RequestParams getSummaryHistoryParams(int unitId, 
			int userId, int taskId) {
		RequestParams rp= new RequestParams();
		rp.put("unitId", unitId);	// 单元id
		rp.put("userId", userId);	// 当前用户id
		rp.put("taskId", taskId);	// 作业id
		return rp;
	}
	
	/**
	 * 添加总结
	 * @return
	 */
	public String getAddSummaryURl() {
		return baseUrlWithApi + addSummaryURl;
	}

	/**
	 * 添加总结的参数
	 * @param unitId
	 * @param userId
	 * @param taskId
	 * @param content  总结内容
	 * @param uuids  附件uuid
	 * @return
	 */
	public RequestParams getAddSummaryParams(int unitId, int userId, 
			int taskId, String content, String uuids) {
		RequestParams rp= new RequestParams();
		rp.put("unitId", unitId);	// 单元id
		rp.put("userId", userId);	// 当前用户id
		rp.put("taskId", taskId);	// 作业id
		rp.put("content", content);	// 总结
		// uuids goes out as one string value under "files", not as a list.
		rp.put("files", uuids);		// 上传的文件
		return rp;
	}
	
	/**
	 * 删除历史记录
	 * @return
	 */
	public String getDeleteSummaryURl() {
		return baseUrlWithApi + deleteSummaryURl;
	}
	
	public RequestParams getDeleteSummaryParams(int activityId) {
		RequestParams rp= new RequestParams();
		rp.put("activityId", activityId);	// 活动id
		return rp;
	}

	/**
	 * 检查文件是否已经存在
	 * @return
	 */
	public String getExistByFilesURl() {
		// Uses baseUrl rather than baseUrlWithApi.
		return baseUrl + existByFilesURl;
	}
	
	/**
	 * Sends the file's MD5 and a source tag; the server uses the MD5 to report whether the file
	 * already exists.
	 */
	public RequestParams getExistByFilesParams(String fileMd5, String source) {
		RequestParams rp= new RequestParams();
		rp.put("fileMd5", fileMd5);	// 源文件md5
		rp.put("source", source);
		return rp;
	}
	
	/**
	 * 上传文件
	 * @return
	 */
	public String getUploadFileUrl() {
		// Uses baseUrl rather than baseUrlWithApi.
		return baseUrl + uploadFileUrl;
	}
	
	public RequestParams getUploadFileParams(File file) {
		RequestParams rp= new RequestParams();
		try {
			// RequestParams.put with a File declares FileNotFoundException; when it is thrown, the
			// returned params carry no "file" entry.
			rp.put("file", file);	// 上传的文件
		} catch (FileNotFoundException e) {

		}
		return rp;
	}
	
}
