/*
 * Backs an expandable list in which each group is a date and each child is one exam paper, showing
 * its subject badge, time range, status and the download state of its paper file. Downloads
 * started through addTask are recorded in dltInfos and handed to the download service's
 * controller. A per-task DLStateListener turns controller callbacks into messages for
 * DLMsgHandler, which copies size and state onto the matching cached entry and redraws the list.
 * getChildView reads that cache first and, when no entry matches, checks for the file under
 * dlPath. When the download of the question set with setPaperChild ends successfully, studyExam
 * posts a record to the server.
 */
package com.aldevik.qystudent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldevik.common.apijson.BasicObject;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.qystudent.R;
import com.aldevik.qystudent.model.ExamPaperGroup;
import com.aldevik.qystudent.utils.ServerResult;
import com.aldevik.qystudent.utils.Tool;
import com.aldevik.qystudent.utils.URLManageUtil;
import com.aldevik.qystudent.utils.User;
import com.loopj.android.http.RequestParams;

import download.TikuDownloadController;
import download.TikuDownloadService;
import download.TikuWeakHandler;
import download.listener.TikuDownloadStateListener;
import download.model.TikuDownloadTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class ExamListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<ExamPaperGroup> questionGroups = new ArrayList<ExamPaperGroup>();

	/**
	 * Tasks started by this adapter whose end has not yet been handled. Entries are identified by
	 * URL, local folder and file name together; addTask adds them, and DLMsgHandler updates their
	 * sizes and state and removes them once a stop, error or success message arrives.
	 */
	private ArrayList<TikuDownloadTaskInfo> dltInfos = null;
	/**
	 * Controller callbacks reach the adapter only as messages to this handler, which alone updates
	 * dltInfos from progress and triggers redraws.
	 */
	private DLMsgHandler mDLMsgHandler = null;
	/**
	 * Folder on external storage used as the local path for every paper file, both when matching
	 * cache entries and when checking the disk in getChildView.
	 */
	private String dlPath = null;

	public ExamListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);

		dltInfos = new ArrayList<TikuDownloadTaskInfo>();
		// The cast throws ClassCastException unless the Context given is an Activity, so this
		// adapter can only be built from an Activity.
		mDLMsgHandler = new DLMsgHandler((Activity) mContext);
		dlPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "LDBDownload";
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so updatePictures and the views all work
	 * on the same beans the caller holds.
	 */
	public void setData(ArrayList<ExamPaperGroup> questionGroups) {
		this.questionGroups = questionGroups;
		notifyDataSetChanged();
	}

	/**
	 * Attaches the user's picture list to one question. A null or empty list is ignored, and an
	 * out-of-range group or child index, a null group or a null question list makes the call do
	 * nothing.
	 */
	public void updatePictures(ArrayList<String> pictures, int gourpIndex,
			int childIndex) {
		if (pictures == null || pictures.size() == 0) {
			return;
		}
		if (questionGroups != null && gourpIndex >= 0
				&& gourpIndex < questionGroups.size()) {
			ExamPaperGroup grounp = questionGroups.get(gourpIndex);
			if (grounp != null && grounp.getQuestion() != null
					&& childIndex >= 0 && childIndex < grounp.getQuestion().size()) {
				ExamPaperGroup.QuestionBean bean = grounp.getQuestion().get(childIndex);
				if (bean != null) {
					bean.setUserFileList(pictures);
				}
			}
		}
	}

	@Override
	public int getGroupCount() {
		return questionGroups.size();

	}

	@Override
	public int getChildrenCount(int i) {

		// A group whose question list is null reports zero children, so the list never asks
		// getChild or getChildView for its rows.
		return questionGroups.get(i).getQuestion() != null ? questionGroups
				.get(i).getQuestion().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return questionGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return questionGroups.get(groupPosition).getQuestion()
				.get(childPosition);
	}

	/**
	 * Ids are plain positions, so child ids repeat across groups; hasStableIds returning false
	 * tells the list not to rely on them across data changes.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Views are always inflated anew; convertView is not reused
		View view = null;
		GroupHolder holder = null;
		if (view == null) {
			holder = new GroupHolder();
			view = inflater.inflate(R.layout.item_exam_paper_list_group,null);
			holder.tvDate = (TextView) view.findViewById(R.id.tvTime_exam);
			view.setTag(holder);
		} else {
			holder = (GroupHolder) view.getTag();
		}
		// The group date is compared as text with yesterday, today and tomorrow formatted as
		// "yyyy-MM-dd", so a relative word (yesterday, today, tomorrow) appears only when the
		// group time uses exactly that format; any other non-empty time is shown unchanged, and an
		// empty one shows the no-data placeholder.
		String time = questionGroups.get(groupPosition).getTime();
		String yesterdayTime = Tool.getYestoryDateString("yyyy-MM-dd");
		String todayTime = Tool.getTodayString("yyyy-MM-dd");
		String tomorrowTime = Tool.getTomorrowDateString("yyyy-MM-dd");
		String timeString = "暂无数据";
		if (!TextUtils.isEmpty(time)) {
			if (time.equals(yesterdayTime)) {
				timeString = "昨天";
			
			} else if (time.equals(todayTime)) {
				timeString = "今天";

			} else if (time.equals(tomorrowTime)) {
				timeString = "明天";

			} else {
				timeString = time;

			}
		}
		holder.tvDate.setText(timeString);
		return view;

	}

	class GroupHolder {
		TextView tvDate;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Views are always inflated anew; convertView is not reused
		View view = null;
		ChildHolder holder = null;
		if (view == null) {
			holder = new ChildHolder();
			view = inflater.inflate(R.layout.item_exam_paper_list_child, null);
			holder.tvTitle_exam = (TextView) view.findViewById(R.id.tvTitle_exam);
			holder.tvType_exam = (TextView) view.findViewById(R.id.tvType_exam);
			holder.tvSubject_exam = (TextView) view.findViewById(R.id.tvSubject_exam);
			holder.tvTestOrFinish = (TextView) view.findViewById(R.id.tvTestOrFinish);
			holder.tvTestTime_exam = (TextView) view.findViewById(R.id.tvTestTime_exam);
			holder.tv_download_state_textview_exam = (TextView) view.findViewById(R.id.tv_download_state_textview_exam);	
			holder.tvState_exam = (TextView) view.findViewById(R.id.tvState_exam);		
			holder.ll_exam_state = (LinearLayout) view.findViewById(R.id.ll_exam_state);

			view.setTag(holder);
		} else {
			holder = (ChildHolder) view.getTag();

		}
		// Uses the same group and child positions as getChild; getChildrenCount keeps
		// childPosition inside the question list.
		ExamPaperGroup.QuestionBean questionBean = questionGroups.get(groupPosition).getQuestion()
				.get(childPosition);
		if (questionBean != null) {

			Resources res = mContext.getResources();
			if (!TextUtils.isEmpty(questionGroups.get(groupPosition).getTime())) {
				Date titleDate = Tool.stringToDate(questionGroups.get(groupPosition).getTime(), "yyyy-MM-dd");
				Tool.dateToString(titleDate, "MM月dd日");
			}

			holder.tvTitle_exam.setText(questionBean.getName());
		

			// The subject text is shortened and coloured by setTitleColor rather than set
			// directly.
			setTitleColor(holder.tvSubject_exam, questionBean.getSubjectName());
	
			String startTimeString = "";
			String finishTimeString = "";
			String startDateTimeString = "";
			String finishDateTimeString = "";
			Date dateTime = null;
			
			// Start and finish are each parsed with "yyyy-MM-dd HH:mm" and split into a date part
			// and an HH:mm part. An empty or unparsable value leaves its parts empty.
			if (!TextUtils.isEmpty(questionBean.getStartTime())) {
				dateTime = Tool.stringToDate(questionBean.getStartTime(),
						"yyyy-MM-dd HH:mm");
				if (dateTime != null) {
					startDateTimeString = Tool.dateToString(dateTime,
							"yyyy年MM月dd日");
				}
			}		
			
							
			
			if (!TextUtils.isEmpty(questionBean.getStartTime())) {
				dateTime = Tool.stringToDate(questionBean.getStartTime(),
						"yyyy-MM-dd HH:mm");
				if (dateTime != null) {
					startTimeString = Tool.dateToString(dateTime, "HH:mm");
				}
			}
			
			if (!TextUtils.isEmpty(questionBean.getFinishTime())) {
				dateTime = Tool.stringToDate(questionBean.getFinishTime(),
						"yyyy-MM-dd HH:mm");
				if (dateTime != null) {
					finishDateTimeString = Tool.dateToString(dateTime,
							"yyyy年MM月dd日");
				}
			}		
			
			
			if (!TextUtils.isEmpty(questionBean.getFinishTime())) {
				dateTime = Tool.stringToDate(questionBean.getFinishTime(),
						"yyyy-MM-dd HH:mm");
				if (dateTime != null) {
					finishTimeString = Tool.dateToString(dateTime, "HH:mm");
				}
			}
			
			// Example: start and finish on the same day with times 08:00 and 09:30 give
			// "<date>08:00 ~ 09:30"; on different days the finish date is repeated, as
			// "<date1>08:00 ~ <date2>09:30". If either time part is empty, the placeholder
			// remains.
			String timeString = "暂无数据";
			if (!TextUtils.isEmpty(startTimeString)
					&& !TextUtils.isEmpty(finishTimeString)) {

				if (startDateTimeString.equals(finishDateTimeString)) {
					timeString = startDateTimeString + startTimeString + " ~ "
							+ finishTimeString;
				} else {
					timeString = startDateTimeString + startTimeString + " ~ "
							+ finishDateTimeString + finishTimeString;
				}

			}
			// Status decides the label, the text colour of the time and the badge look; the time
			// string is shown unchanged for every handled status.
			setTestTime(holder.tvTestOrFinish,holder.tvTestTime_exam,holder.tvState_exam,holder.ll_exam_state,questionBean.getStatus(), timeString);
			// 当前任务文件下载URL
			String dlUrl = questionBean.getUrl();
			String localPath = dlPath;
			// The local file name is the text after the last "/": "…/papers/a.zip" gives "a.zip".
			// A URL ending in "/" gives startIndex equal to its length, so there is no name; a URL
			// with no "/" gives index 0 and the whole URL becomes the name; a null URL gives -1.
			int startIndex = dlUrl != null ? dlUrl.lastIndexOf("/") + 1 : -1;
			String localFileName = null;
			if (startIndex >= 0 && startIndex < dlUrl.length()) {
				localFileName = dlUrl.substring(startIndex);
			}

			TikuDownloadTaskInfo handleInfo = null;

			if (dlUrl != null && localPath != null && localFileName != null) {

				// 查看是否在下载队列中
				boolean isInDowning = false;

				// An entry matches only when URL, folder and file name are all equal, the same
				// three-part test DLMsgHandler uses, so a row and its handler updates always refer
				// to the same entry.
				for (int i = dltInfos.size() - 1; i >= 0; i--) {

					TikuDownloadTaskInfo itemInfo = dltInfos.get(i);

					if (itemInfo != null && dlUrl != null
							&& itemInfo.getUrl() != null
							&& dlUrl.equals(itemInfo.getUrl())
							&& localPath != null
							&& itemInfo.getLocalFilePath() != null
							&& localPath.equals(itemInfo.getLocalFilePath())
							&& localFileName != null
							&& itemInfo.getLocalFileName() != null
							&& localFileName.equals(itemInfo.getLocalFileName())) {

						isInDowning = true;
						handleInfo = itemInfo;
						break;
					}
				}

				if (isInDowning) {

					// 存在 --- 下载状态读取自HandleInfo
					if (handleInfo != null) {
						// The state codes are the msg.what values DLStateListener sends and
						// DLMsgHandler stores: 0 start, 1 progress, 2 stop, 3 error, 4 success.
						// Stop and error show the same hint as a file that has not been
						// downloaded.
						switch (handleInfo.getState()) {
						case 0:
							holder.tv_download_state_textview_exam.setText(res.getString(R.string.dl_ready_hini));
							break;

						case 1:
							// 显示下载进度
							holder.tv_download_state_textview_exam.setText(res.getString(R.string.dl_progerss_hini)
									+ " "
									+ handleInfo.getDownloadSize()
									+ " / "
									+ handleInfo.getTotalSize());
							break;

						case 2:
							// 停止
							holder.tv_download_state_textview_exam.setText(res.getString(R.string.dl_not_exists_hini));
							break;

						case 3:
							// 出错
							holder.tv_download_state_textview_exam.setText(res.getString(R.string.dl_not_exists_hini));
							break;

						case 4:
							// 显示打开
							holder.tv_download_state_textview_exam.setText(res.getString(R.string.dl_exists_hini));
							break;

						default:
							break;
						}
					} else {
						// handleInfo应该不会为空
						holder.tv_download_state_textview_exam.setText(res.getString(R.string.dl_not_exists_hini));
					}

				} else {

					// 不存在 --- 直接读取本地文件信息

					File mLdbFile = new File(localPath + File.separator
							+ localFileName);

					// With no cache entry, the disk decides: an existing regular file at
					// dlPath/name counts as downloaded. DLStateListener deletes the file on stop
					// or error, so a partial file does not reach this check as complete.
					if (mLdbFile.isFile() && mLdbFile.exists()) {

						// 显示下载完成
						holder.tv_download_state_textview_exam.setText(res.getString(R.string.dl_exists_hini));

					} else {

						// 显示开始下载
						holder.tv_download_state_textview_exam.setText(res.getString(R.string.dl_not_exists_hini));

					}

				}

			} else {

				// 显示开始下载
				holder.tv_download_state_textview_exam.setText(res.getString(R.string.dl_not_exists_hini));

			}

		}

		return view;
	}

	class ChildHolder {
		TextView tvTitle_exam;
		TextView tvType_exam;
		TextView tvSubject_exam;
		TextView tvTestOrFinish;
		TextView tvTestTime_exam;
		TextView tv_download_state_textview_exam;
		TextView tvState_exam;
		LinearLayout ll_exam_state;

	}
	/**
	 * 设置不同状态的布局变化
	 * @param testState	tvtext
	 * @param time		tvtime
	 * @param tvstate	按钮tvstate
	 * @param ll_exam_state	按钮背景
	 * @param state	考试状态：0 未开始，1 进行中，2 已结束
	 * @param timeString	显示的时间文字
	 */
	private void setTestTime(TextView testState, TextView time, TextView tvstate, LinearLayout ll_exam_state, Integer state,
			String timeString) {
		// Only the values 0, 1 and 2 change the views; any other status leaves the freshly
		// inflated row with its layout defaults.
		if (state == 2) { 
			//已结束
			testState.setText(R.string.finish_time);
			time.setText(timeString);
			time.setTextColor(mContext.getResources().getColor(R.color.color_cccccc));
			tvstate.setText("已结束");
			ll_exam_state.setBackgroundResource(R.drawable.shape_finished);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_finished);
			// setCompoundDrawables draws a drawable at its current bounds, so the bounds must be
			// set first or the icon has no size; the icon goes in the top slot, above the status
			// text.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvstate.setCompoundDrawables(null, drawable, null, null);
			
		} else if (state == 1) { 
			//进行中
			testState.setText(R.string.test_time);
			time.setText(timeString);
			time.setTextColor(mContext.getResources().getColor(R.color.color_ff544b));
			tvstate.setText("进行中");
			ll_exam_state.setBackgroundResource(R.drawable.shape_ongoing);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_ongoing);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvstate.setCompoundDrawables(null, drawable, null, null);
			
		} else if (state == 0) { 
			//未开始
			testState.setText(R.string.test_time);
			time.setText(timeString);
			time.setTextColor(mContext.getResources().getColor(R.color.color_ff544b));
			tvstate.setText("未开始");
			ll_exam_state.setBackgroundResource(R.drawable.shape_not_start);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_not_start);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvstate.setCompoundDrawables(null, drawable, null, null);
		}			
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Applies only when the name contains "&": the text after the last "&" is kept, then cut
	 * before the first full-width or ASCII opening parenthesis. Example: "高一&数学（A）" becomes "数学"
	 * and "X&Y(z)" becomes "Y". The result then picks a subject-specific background and colour, or
	 * the "others" style.
	 */
	private void setTitleColor(TextView titleText, String subjectName) {
		Resources res = mContext.getResources();
		if (!TextUtils.isEmpty(subjectName) && subjectName.contains("&")) {
			String[] strings = subjectName.split("&");
			subjectName = strings[strings.length - 1];
			if (subjectName.contains("（")) {
				int index = subjectName.indexOf("（");
				subjectName = subjectName.substring(0, index);
			} else if (subjectName.contains("(")) {
				int index = subjectName.indexOf("(");
				subjectName = subjectName.substring(0, index);
			}
		}
		// This text is set before the checks; when the resulting name is empty, for example
		// "A&(x)", the else branch replaces it with "其它" (other).
		titleText.setText(subjectName);
		if (titleText != null && subjectName != null
				&& !TextUtils.isEmpty(subjectName)) {
			if (subjectName.equals("语文")) {
				titleText.setBackgroundResource(R.drawable.subject_yuwen_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_yuwen));
			} else if (subjectName.equals("数学")) {
				titleText.setBackgroundResource(R.drawable.subject_shuxue_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_shuxue));
			} else if (subjectName.equals("英语")) {
				titleText.setBackgroundResource(R.drawable.subject_yingyu_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_yingyu));
			} else if (subjectName.equals("政治")) {
				titleText.setBackgroundResource(R.drawable.subject_zhengzhi_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_zhengzhi));
			} else if (subjectName.equals("体育")) {
				titleText.setBackgroundResource(R.drawable.subject_tiyu_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_tiyu));
			} else if (subjectName.equals("物理")) {
				titleText.setBackgroundResource(R.drawable.subject_wuli_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_wuli));
			} else if (subjectName.equals("生物")) {
				titleText.setBackgroundResource(R.drawable.subject_shengwu_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_shengwu));
			} else if (subjectName.equals("思想品德")) {
				titleText.setBackgroundResource(R.drawable.subject_sixiangpinde_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_sixiangpinde));
			} else if (subjectName.equals("化学")) {
				titleText.setBackgroundResource(R.drawable.subject_huaxue_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_huaxue));
			} else if (subjectName.equals("科学")) {
				titleText.setBackgroundResource(R.drawable.subject_kexue_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_kexue));
			} else if (subjectName.equals("地理")) {
				titleText.setBackgroundResource(R.drawable.subject_dili_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_dili));
			} else if (subjectName.equals("音乐")) {
				titleText.setBackgroundResource(R.drawable.subject_yinyue_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_yinyue));
			} else if (subjectName.equals("美术")) {
				titleText.setBackgroundResource(R.drawable.subject_meishu_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_meishu));
			} else if (subjectName.equals("信息技术")) {
				titleText.setBackgroundResource(R.drawable.subject_xinxijishu_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_xinxijishu));
			} else if (subjectName.equals("历史")) {
				titleText.setBackgroundResource(R.drawable.subject_lishi_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_lishi));
			} else if (subjectName.equals("综合实践")) {
				titleText.setBackgroundResource(R.drawable.subject_zongheshijian_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_zongheshijian));
			} else {  
				titleText.setBackgroundResource(R.drawable.subject_others_bg_rectangle_drawable);
				titleText.setTextColor(res.getColor(R.color.color_other));
			}
		} else {
			//无科目名时显示"其它"
			titleText.setText("其它");
			titleText.setBackgroundResource(R.drawable.subject_others_bg_rectangle_drawable);
			titleText.setTextColor(res.getColor(R.color.color_other));
		}

	}

	// ***************************************************
	//
	// 下载相关方法
	//
	// ***************************************************

	// url -- 任务文件下载URL地址
	// localFilePath -- 任务文件保存在本地的文件路径
	// locaFileName -- 任务文件保存在本地的文件名
	public boolean addTask(String url, String localFilePath, String locaFileName) {

		// Returns true once the controller has started the task. If it could not, the cache entry
		// is removed again and the method returns false.
		boolean isTaskCreated = false;

		// Without a running download service there is no controller, and nothing is cached or
		// started.
		if (TikuDownloadService.getController() != null) {

			int state = TikuDownloadService.getController().getState(url,
					localFilePath, locaFileName);

			// Any state other than STATE_NONE means the controller already knows a task with the
			// same URL, folder and name, so none is added.
			if (state != TikuDownloadController.STATE_NONE) {
				Log.e("添加下载任务状态", "已存在相同任务，无需添加!!");
				return false;
			}

			TikuDownloadTaskInfo cacheInfo = new TikuDownloadTaskInfo();
			cacheInfo.setUrl(url);
			cacheInfo.setLocalFilePath(localFilePath);
			cacheInfo.setLocalFileName(locaFileName);

			// The cache entry is added before the task is registered and started, so messages from
			// its listener find an entry to update.
			dltInfos.add(cacheInfo);

			int addTask = TikuDownloadService.getController().addTask(url,
					localFilePath, locaFileName);

			Log.e("下载服务添加任务", "状态 : " + addTask);

			// The listener is attached before startTask is called, so it is already registered
			// when the task starts.
			boolean addStateListener = TikuDownloadService.getController()
					.addStateListener("key", url, localFilePath, locaFileName,
							new DLStateListener());

			Log.e("下载服务添加状态监听", "状态 : " + addStateListener);

			boolean startTask = TikuDownloadService.getController().startTask(
					url, localFilePath, locaFileName);
			Log.e("下载服务启动下载任务", "状态 : " + startTask);
			isTaskCreated = startTask;
			if (!startTask) {
				dltInfos.remove(cacheInfo);
			}
			Log.e("启动下载", "done!");
		} else {
			Log.e("没开启下载服务", "fuck you!");
		}

		return isTaskCreated;
	}

	/**
	 * Each callback posts a Message whose what is the state code (0 start, 1 progress, 2 stop, 3
	 * error, 4 success) and whose obj is the task info; DLMsgHandler stores what as the entry's
	 * state.
	 */
	private class DLStateListener implements TikuDownloadStateListener {

		@Override
		public void onStart(TikuDownloadTaskInfo item) {

			Log.e("onStart", "onStart");

			Message msg = new Message();
			msg.what = 0;
			msg.obj = item;
			mDLMsgHandler.sendMessage(msg);

		}

		@Override
		public void onProgress(TikuDownloadTaskInfo item) {
			Log.e("onProgress", item.getDownloadSize() + " / "
					+ item.getTotalSize());

			Message msg = new Message();
			msg.what = 1;
			msg.obj = item;
			mDLMsgHandler.sendMessage(msg);

		}

		@Override
		public void onStop(TikuDownloadTaskInfo item) {

			Log.e("onStop", "onStop");

			if (item != null) {
				// The partial file is removed on stop, and on error at 620, so getChildView's disk
				// check does not later treat it as a finished download.
				deleteFile(item.getLocalFilePath(), item.getLocalFileName());
			}

			Message msg = new Message();
			msg.what = 2;
			msg.obj = item;
			mDLMsgHandler.sendMessage(msg);

		}

		@Override
		public void onError(TikuDownloadTaskInfo item) {

			Log.e("onError", "onError");

			if (item != null) {
				deleteFile(item.getLocalFilePath(), item.getLocalFileName());
			}

			Message msg = new Message();
			msg.what = 3;
			msg.obj = item;
			mDLMsgHandler.sendMessage(msg);

		}

		@Override
		public void onSuccess(TikuDownloadTaskInfo item) {

			Log.e("onSuccess", "onSuccess");

			Message msg = new Message();
			msg.what = 4;
			msg.obj = item;
			mDLMsgHandler.sendMessage(msg);

		}

	}

	// 下载消息处理Handler
	private class DLMsgHandler extends TikuWeakHandler {

		public DLMsgHandler(Activity activity) {
			super(activity);
		}

		/**
		 * Finds the cached entry with the same URL, folder and file name, copies the sizes and
		 * stores msg.what as its state. After the first match it redraws and stops searching; a
		 * message with no matching entry changes nothing and causes no redraw.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			TikuDownloadTaskInfo dlInfo = (TikuDownloadTaskInfo) msg.obj;

			if (dlInfo != null) {

				for (int i = dltInfos.size() - 1; i >= 0; i--) {

					TikuDownloadTaskInfo itemInfo = dltInfos.get(i);

					if (itemInfo != null && dlInfo.getUrl() != null
							&& itemInfo.getUrl() != null
							&& dlInfo.getUrl().equals(itemInfo.getUrl())
							&& dlInfo.getLocalFilePath() != null
							&& itemInfo.getLocalFilePath() != null
							&& dlInfo.getLocalFilePath().equals(
									itemInfo.getLocalFilePath())
							&& dlInfo.getLocalFileName() != null
							&& itemInfo.getLocalFileName() != null
							&& dlInfo.getLocalFileName().equals(
									itemInfo.getLocalFileName())) {

						itemInfo.setDownloadSize(dlInfo.getDownloadSize());
						itemInfo.setTotalSize(dlInfo.getTotalSize());
						itemInfo.setState(msg.what);

						switch (msg.what) {
						    //下载结束 应该给出反应
						case 2:
						case 3:
						case 4:
							
							// Only the end of paperChild's own download matters: a successful one
							// triggers studyExam, and any ending clears paperChild.
							if (paperChild != null && dlInfo.getUrl().equals(paperChild.getUrl())) {
								if (msg.what == 4) {
									studyExam(paperChild);
								}
								paperChild = null;
							}
							// Removing by index is valid here because the loop breaks right after,
							// so no shifted index is visited again.
							dltInfos.remove(i);
							
							
							break;

						default:
							break;
						}

						// Redraws after every matched message, which makes getChildView pick up
						// the new progress text or, once the entry is gone, fall back to the disk
						// check.
						notifyDataSetChanged();
						break;

					}

				}

			}
		}

	}

	// 获取本地任务下载状态
	public int getDLState(String url, String localFilePath, String localFileName) {

		// Returns the controller's own state code, or -2 when no download service controller is
		// available.
		if (TikuDownloadService.getController() != null) {
			return TikuDownloadService.getController().getState(url,
					localFilePath, localFileName);
		}

		return -2;
	}

	// 删除制定文件
	private boolean deleteFile(String localPath, String localName) {

		// A null or blank folder or name, or a path that is not an existing regular file, deletes
		// nothing and returns false; otherwise the result of File.delete is returned.
		if (localPath != null && localName != null
				&& localPath.trim().length() != 0
				&& localName.trim().length() != 0) {
			File file = new File(localPath + File.separator + localName);
			if (file != null && file.isFile() && file.exists()) {
				return file.delete();
			}
		}

		return false;

	}
	
	/**
	 * Holds the question that studyExam reports once its own download succeeds.
	 */
	private ExamPaperGroup.QuestionBean paperChild = null;	
	//学习考试接口
	public void setPaperChild(ExamPaperGroup.QuestionBean child){	
		// Only one question is tracked at a time; a later call replaces it, and DLMsgHandler
		// clears it when that question's download stops, fails or succeeds.
		paperChild = child ;
	}
	
	public void studyExam(ExamPaperGroup.QuestionBean child){
		// The finish time sent is the current time formatted as "yyyy-MM-dd HH:mm:ss", not the
		// paper's own finish time.
		String finishTime = Tool.getTodayString("yyyy-MM-dd HH:mm:ss");
	
		String url = URLManageUtil.getInstance().getStudyExamUrl();
		// Requires a logged-in user: the user id is read from User's stored user info together
		// with the question's task id and exam id.
		RequestParams params = URLManageUtil.getInstance().getStudyExamParams(User.getInstance().getUserInfo().getUserId(), child.getTaskId(), child.getExamId(), finishTime);
		HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					BasicObject<List<String>> info;
					if (responseString != null
							&& !TextUtils.isEmpty(responseString)) { 

						info = new BasicObject<List<String>>();
						// The response is parsed into a BasicObject and its result code checked,
						// but neither outcome, nor a failure, changes the adapter's state.
						info.fromJson(responseString, BasicObject.class);
						
						
						if (ServerResult.isRequestSuccess(info.getResult())) {

						}
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);

				}
			});
		
		
	}
	
	
}
