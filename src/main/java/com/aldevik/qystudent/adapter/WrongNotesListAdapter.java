/*
 * Feeds an expandable list of wrongly answered questions, grouped under a date string, with one
 * child row per WrongChild. Callers add, merge, delete and update groups, then refresh the list
 * themselves, because none of these methods call notifyDataSetChanged. Each child row renders its
 * UBB/HTML question text in a CommonView, which reports images it could not draw to
 * MyUnDrawCallBack. That callback queues downloads through the TikuImageDownloadService
 * controller, and on success DLStateListener posts message 4 to DownStateHandler, which redraws
 * the list. The row buttons forward redo, show-answer and delete taps to IWrongNoteCallback, and
 * release() is the last call, since it nulls the adapter's state.
 */
package com.aldevik.qystudent.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.interfaces.IWrongNoteCallback;
import com.aldevik.qystudent.model.WrongChild;
import com.aldevik.qystudent.model.WrongGroup;
import com.aldevik.qystudent.modul.UnDrawCallBack;
import com.aldevik.qystudent.utils.Tool;
import com.aldevik.qystudent.view.CommonView;
import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml;

import download.TikuDownloadController;
import download.TikuImageDownloadService;
import download.TikuWeakHandler;
import download.listener.TikuDownloadStateListener;
import download.model.TikuDownloadTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * [错题中心列表中的内容]
 * 
 */
public class WrongNotesListAdapter extends BaseExpandableListAdapter {

	/**
	 * Group list shown by the adapter, in the order the groups were added; set to null by
	 * release(), which getGroupCount and the getters check for.
	 */
	private ArrayList<WrongGroup> datas = new ArrayList<WrongGroup>();
	/**
	 * Every ChildHolder inflated by getChildView, kept only so release() can release each row's
	 * CommonView.
	 */
	private ArrayList<ChildHolder> childHolders = new ArrayList<ChildHolder>();
	/**
	 * Orders the children of a merged group by creation date, ascending.
	 */
	private Comparator<WrongChild> comparator = null;

	private Context mContext;
	private LayoutInflater inflater;

	private IWrongNoteCallback callback;

	/**
	 * Turns the download listener's success into a list refresh; release() nulls it, which stops
	 * further messages.
	 */
	private DownStateHandler handler = null;
	private DLStateListener mDLStateListener = null;

	private MyUnDrawCallBack myUnDrawCallBack = null;
	/**
	 * Folder on external storage that CommonView rows use as their local image folder.
	 */
	private File localFile = null;

	public WrongNotesListAdapter(Context context, IWrongNoteCallback callback) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		datas = new ArrayList<WrongGroup>();
		this.callback = callback;

		// The context must be an Activity, or this cast throws ClassCastException.
		handler = new DownStateHandler((Activity) mContext);
		mDLStateListener = new DLStateListener();

		myUnDrawCallBack = new MyUnDrawCallBack();
		localFile = new File(Environment.getExternalStorageDirectory()
				.getPath() + File.separator + "LDBImageDownload");

		// Uses explicit comparisons rather than subtraction, so large creation dates cannot
		// overflow the result; for example, 5 against 9 gives -1, so the older question comes
		// first.
		comparator = new Comparator<WrongChild>() {
			@Override
			public int compare(WrongChild lhs, WrongChild rhs) {
				if (lhs.getCreateDate() > rhs.getCreateDate()) {
					return 1;
				} else if (lhs.getCreateDate() < rhs.getCreateDate()) {
					return -1;
				} else {
					return 0;
				}
			}
		};
	}

	/*** [增加一组错题] **/
	public void addGroup(WrongGroup group) {

		// Groups with a null time or no questions are silently ignored.
		if (group != null && group.getTime() != null
				&& group.getQuestion() != null && group.getQuestion().size() > 0) {
			// Merges only with the last group, and only when the time strings are equal: adding
			// times A, A gives one group, but A, B, A gives three.
			if (datas.size() > 0 && datas.get(datas.size() - 1) != null
					&& datas.get(datas.size() - 1).getTime() != null) {
				String lastTime = datas.get(datas.size() - 1).getTime();
				String startTime = group.getTime();
				if (!lastTime.equals(startTime)) {
					this.datas.add(group);
				} else {
					// Appends into the last group's own question list and then re-sorts that list
					// in place.
					datas.get(datas.size() - 1).getQuestion()
							.addAll(group.getQuestion());
					Collections.sort(datas.get(datas.size() - 1).getQuestion(),
							comparator);
				}
			} else {
				this.datas.add(group);
			}
		}
	}

	/** [删除一组数据] **/
	public boolean deleteGroup(int grouopIndex) {
		boolean delete = false;
		// Out-of-range indices leave the data unchanged and return false.
		if (grouopIndex >= 0 && grouopIndex < datas.size()) {
			datas.remove(grouopIndex);
			delete = true;
		}
		return delete;
	}

	/** [删除一条数据] **/
	public boolean deleteQuestion(int groupIndex, int childIndex) {
		boolean deleted = false;
		if (datas != null) {
			if (groupIndex >= 0 && groupIndex < datas.size()) {
				WrongGroup group = datas.get(groupIndex);
				if (group != null && group.getQuestion() != null) {
					if (childIndex >= 0 && childIndex < group.getQuestion().size()) {
						// Child indices bound to row listeners are positions from the last bind,
						// so the list must be refreshed after this call before they are used
						// again.
						group.getQuestion().remove(childIndex);
						
						// Removing a group shifts every later group index down by one.
						if (group.getQuestion().size()==0) {
							//当前组的问题已经被删除完了 则直接把组也删除了
							datas.remove(groupIndex);
						}
						deleted = true;
					}
				}
			}
		}
		return deleted;
	}

	/*** [增加错误次数和正确次数] ***/
	public void updateResult(int rightSum, int wrongSum, int groupIndex,
			int childIndex) {
		if (datas != null) {
			if (groupIndex >= 0 && groupIndex < datas.size()) {
				WrongGroup group = datas.get(groupIndex);
				if (group != null && group.getQuestion() != null) {
					if (childIndex >= 0
							&& childIndex < group.getQuestion().size()) {
						if (group.getQuestion().get(childIndex) != null) {
							// Negative deltas are clamped to 0 and then added to the stored
							// counts; for example, right 3 with rightSum 2 and wrongSum -1 gives
							// right 5, and the wrong count is unchanged.
							rightSum = rightSum < 0 ? 0 : rightSum;
							wrongSum = wrongSum < 0 ? 0 : wrongSum;
							int basicRS = group.getQuestion().get(childIndex)
									.getRightCount();
							group.getQuestion().get(childIndex)
									.setRightCount(rightSum + basicRS);
							int basicWS = group.getQuestion().get(childIndex)
									.getWrongCount();
							group.getQuestion().get(childIndex)
									.setWrongCount(wrongSum + basicWS);
						}
					}
				}
			}
		}
	}

	/** [清空] **/
	public void clearGroup() {
		if (datas != null)
			datas.clear();
	}

	/**
	 * Clears every group's question list in place, releases each tracked CommonView, then nulls
	 * the adapter's fields; afterwards getGroupCount reports 0 and DLStateListener posts nothing.
	 */
	public void release() {
		if (datas != null) {
			for (WrongGroup group : datas) {
				if (group != null && group.getQuestion() != null)
					group.getQuestion().clear();
			}
			datas.clear();
			datas = null;
		}
		if (childHolders != null) {
			for (ChildHolder holder : childHolders) {
				if (holder != null && holder.tvContent != null) {
					holder.tvContent.release();
				}
			}
			childHolders.clear();
			childHolders = null;
		}
		mContext = null;
		callback = null;
		inflater = null;
		handler = null;

		mDLStateListener = null;

		myUnDrawCallBack = null;
		localFile = null;

	}

	@Override
	public int getGroupCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (datas != null) {
			if (groupPosition >= 0 && groupPosition < datas.size()) {
				WrongGroup group = datas.get(groupPosition);
				if (group != null && group.getQuestion() != null) {
					return group.getQuestion().size();
				}
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (datas != null) {
			if (groupPosition >= 0 && groupPosition < datas.size()) {
				return datas.get(groupPosition);
			}
		}
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (datas != null) {
			if (groupPosition >= 0 && groupPosition < datas.size()) {
				WrongGroup group = datas.get(groupPosition);
				if (group != null && group.getQuestion() != null) {
					if (childPosition >= 0
							&& childPosition < group.getQuestion().size()) {
						return group.getQuestion().get(childPosition);
					}
				}
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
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

	/**
	 * Shows the group's time, replaced by the yesterday, today or tomorrow string when it equals
	 * that day formatted as yyyy-MM-dd; other times are shown as they are, and a missing time
	 * shows a placeholder.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(
					R.layout.item_question_list_group, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		WrongGroup group = null;
		// Reads datas without a null check, so this relies on the list only asking for views while
		// getGroupCount is above 0.
		if (groupPosition >= 0 && groupPosition < datas.size()) {
			group = datas.get(groupPosition);
		}
		String time = mContext.getResources().getString(
				R.string.unknow_time_hini);
		// The relative labels apply only when the stored time uses the same yyyy-MM-dd format as
		// the Tool strings.
		if (group != null && group.getTime() != null
				&& !TextUtils.isEmpty(group.getTime())) {
			time = group.getTime();
			String yesterdayTime = Tool.getYestoryDateString("yyyy-MM-dd");
			String todayTime = Tool.getTodayString("yyyy-MM-dd");
			String tomorrowTime = Tool.getTomorrowDateString("yyyy-MM-dd");
			if (time.equals(yesterdayTime)) {
				time = mContext.getString(R.string.yesterday);
			} else if (time.equals(todayTime)) {
				time = mContext.getString(R.string.today);
			} else if (time.equals(tomorrowTime)) {
				time = mContext.getString(R.string.tomorrow);
			}
		}
		holder.tvTime.setText(time);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		// A holder and its three listeners are created once per inflated row; recycled rows rebind
		// the same listener objects with new data below.
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(
					R.layout.item_wrongquestion_list_child, null);
			holder.tv_correctCount = (TextView) convertView
					.findViewById(R.id.tv_correctCount);
			holder.tv_faultCount = (TextView) convertView
					.findViewById(R.id.tv_faultCount);
			holder.tvSubject = (TextView) convertView
					.findViewById(R.id.tvSubject);
			holder.tvContent = (CommonView) convertView
					.findViewById(R.id.tv_content);
			holder.ll_show_answer = (RelativeLayout) convertView
					.findViewById(R.id.ll_show_answer);
			holder.ll_delete_wrong = (RelativeLayout) convertView
					.findViewById(R.id.ll_delete_wrong);
			holder.ll_redo = (RelativeLayout) convertView
					.findViewById(R.id.ll_redo);

			holder.rewordListener = new RewordClickListener();
			holder.explanationListener = new ExplanationClickListener();
			holder.deleteListener = new DeleteClickListener();

			// Tracked only so release() can reach every CommonView.
			childHolders.add(holder);

			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		WrongGroup group = null;
		if (groupPosition >= 0 && groupPosition < datas.size()) {
			group = datas.get(groupPosition);
		}
		WrongChild child = null;
		if (childPosition >= 0 && group != null && group.getQuestion() != null
				&& childPosition < group.getQuestion().size()) {
			child = group.getQuestion().get(childPosition);
		}

		String content = mContext.getResources().getString(
				R.string.unkown_question_title);
		if (child != null && child.getContent() != null
				&& !TextUtils.isEmpty(child.getContent())) {
			content = child.getContent();
		}
		// The callback and image folder are set before setContent, so they are in place when the
		// new content reaches the view.
		holder.tvContent.setUnDrawCallBack(myUnDrawCallBack);
		holder.tvContent.setLocalImageFolder(localFile);
		// A missing or empty content string is replaced by a placeholder title before it is
		// parsed.
		holder.tvContent.setContent(UbbHtml.fromHtml(content, null, null));

		String subjectName = mContext.getResources().getString(
				R.string.unkonw_subject_hini);
		if (child != null && child.getSubjectName() != null
				&& !TextUtils.isEmpty(child.getSubjectName())) {
			subjectName = child.getSubjectName();
		}
		holder.tvSubject.setText(subjectName);

		int rightTime = 0;
		if (child != null) {
			rightTime = child.getRightCount();
		}
		// A missing child shows 0 for both counts.
		holder.tv_correctCount.setText("" + rightTime);

		int wrongTime = 0;
		if (child != null) {
			wrongTime = child.getWrongCount();
		}
		holder.tv_faultCount.setText("" + wrongTime);

		// Listeners store the child and positions as of this bind; the child may be null when the
		// positions are out of range.
		holder.rewordListener.setChild(child);
		holder.rewordListener.setGrouopIndex(groupPosition);
		holder.rewordListener.setChildIndex(childPosition);
		holder.rewordListener.setCallback(callback);

		holder.explanationListener.setChild(child);
		holder.explanationListener.setCallback(callback);

		holder.deleteListener.setChild(child);
		holder.deleteListener.setGrouopIndex(groupPosition);
		holder.deleteListener.setChildIndex(childPosition);
		holder.deleteListener.setCallback(callback);

		holder.ll_redo.setOnClickListener(holder.rewordListener);
		holder.ll_show_answer.setOnClickListener(holder.explanationListener);
		holder.ll_delete_wrong.setOnClickListener(holder.deleteListener);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Shared state for the row click listeners: the bound child and the callback, both replaced on
	 * every bind.
	 */
	private class BasicClickListener {
		private WrongChild child;
		private IWrongNoteCallback callback;

		public WrongChild getChild() {
			return child;
		}

		public void setChild(WrongChild child) {
			this.child = child;
		}

		public IWrongNoteCallback getCallback() {
			return callback;
		}

		public void setCallback(IWrongNoteCallback callback) {
			this.callback = callback;
		}
	}

	private class ExplanationClickListener extends BasicClickListener
			implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (getCallback() != null) {
				// The child passed on may be null when the row was bound to an out-of-range
				// position.
				getCallback().showAnswer(getChild());
			}
		}
	}

	/**
	 * Reports the child with the group and child positions it was bound to, so the callback can
	 * pass them to deleteQuestion.
	 */
	private class DeleteClickListener extends BasicClickListener implements
			View.OnClickListener {

		private int grouopIndex;
		private int childIndex;

		public int getGrouopIndex() {
			return grouopIndex;
		}

		public void setGrouopIndex(int grouopIndex) {
			this.grouopIndex = grouopIndex;
		}

		public int getChildIndex() {
			return childIndex;
		}

		public void setChildIndex(int childIndex) {
			this.childIndex = childIndex;
		}

		@Override
		public void onClick(View v) {
			if (getCallback() != null) {
				getCallback().deleteWrongTopic(getChild(), getGrouopIndex(),
						getChildIndex());
			}
		}
	}

	/**
	 * Reports the child and its bound positions to redoWrongTopic, the kind of indices
	 * updateResult takes.
	 */
	private class RewordClickListener extends BasicClickListener implements
			View.OnClickListener {

		private int grouopIndex;
		private int childIndex;

		public int getGrouopIndex() {
			return grouopIndex;
		}

		public void setGrouopIndex(int grouopIndex) {
			this.grouopIndex = grouopIndex;
		}

		public int getChildIndex() {
			return childIndex;
		}

		public void setChildIndex(int childIndex) {
			this.childIndex = childIndex;
		}

		@Override
		public void onClick(View v) {
			if (getCallback() != null) {
				getCallback().redoWrongTopic(getChild(), getGrouopIndex(),
						getChildIndex());
			}
		}
	}

	/*********************************************************
	 * >>>>>>>>>>>>>>>>>>>> 图片下载相关 >>>>>>>>>>>>>>>>>>>>><br>
	 ***********************************************************/
	/** [触发图片下载的回调] **/
	private class MyUnDrawCallBack implements UnDrawCallBack {
		/**
		 * For each image that has both a source and a local path, deletes any existing file at
		 * that path and queues a fresh download to it.
		 */
		@Override
		public void onUnDrawCallBack(ArrayList<UbbImageBoundEntity> unDraws) {
			if (unDraws != null && unDraws.size() != 0) {
				for (UbbImageBoundEntity entity : unDraws) {
					if (entity != null
							&& entity.getImageSource() != null
							&& !TextUtils.isEmpty(entity.getImageSource())
							&& entity.getLocalUrl() != null
							&& !TextUtils.isEmpty(entity.getLocalUrl())) {
						File file = new File(entity.getLocalUrl());
						if (file != null && file.exists()) {
							file.delete();
						}
						// Splits the local path at the last separator; for example, "/a/b/c.png"
						// gives folder "/a/b" and file name "c.png".
						int localPathLength = entity.getLocalUrl().length();
						int lastSeparatorIndex = entity.getLocalUrl()
								.lastIndexOf(File.separator);
						if (lastSeparatorIndex > 0) {
							String folderPath = entity.getLocalUrl()
									.substring(0, lastSeparatorIndex);
							String fileName = entity.getLocalUrl().substring(
									lastSeparatorIndex + 1, localPathLength);
							addTask(entity.getImageSource(), folderPath,
									fileName);
						} else {
							// A path with no separator, or one only at index 0 such as "/c.png",
							// ends the whole loop, so later entries in the list are not queued.
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Starts a download only when the controller reports STATE_NONE for this url, folder and file;
	 * any other state is logged as a duplicate task or an existing file.
	 */
	public void addTask(String url, String pathDir, String fileName) {
		if (TikuImageDownloadService.getController() != null) {
			if (TikuImageDownloadService.getController().getState(url, pathDir,
					fileName) != TikuDownloadController.STATE_NONE) {
				Log.e("启动下载任务", "启动情况 : 存在重复任务 或 文件已存在");
			} else {
				int state = TikuImageDownloadService.getController().addTask(
						url, pathDir, fileName);
				// A return of 1 means the task was added; any other value is only logged.
				if (state != 1) {
					Log.e("启动下载任务", "启动情况 : 添加下载任务失败");
				} else {
					// The task is started only after the state listener is registered under this
					// key, so the success callback is in place before it can fire.
					boolean result = TikuImageDownloadService.getController()
							.addStateListener(
									"CommonListAdapter",
									url,
									pathDir,
									fileName,
									mDLStateListener);
					if (result) {
						boolean started = TikuImageDownloadService
								.getController().startTask(url, pathDir,
										fileName);
						Log.e("启动下载任务", "启动情况 : " + (started ? "成功" : "失败"));
					}
				}
			}
		} else {
			// With no controller running, the request is only logged and dropped.
			Log.e("添加图片下载状态", "未启动图片下载服务器");
		}
	}

	/**
	 * Only success is acted on; start, progress, stop and error are ignored.
	 */
	private class DLStateListener implements TikuDownloadStateListener {
		@Override
		public void onStart(TikuDownloadTaskInfo task) {
		}

		@Override
		public void onProgress(TikuDownloadTaskInfo task) {
		}

		@Override
		public void onStop(TikuDownloadTaskInfo task) {
		}

		@Override
		public void onError(TikuDownloadTaskInfo task) {
		}

		@Override
		public void onSuccess(TikuDownloadTaskInfo task) {
			if (handler != null) {
				Message msg = new Message();
				// Message 4 is the only code DownStateHandler acts on.
				msg.what = 4;
				msg.obj = task;
				handler.sendMessage(msg);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class DownStateHandler extends TikuWeakHandler {

		/**
		 * The Activity is handed to TikuWeakHandler.
		 */
		public DownStateHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 0 to 3 are accepted but do nothing.
			switch (msg.what) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				// Redraws the list so rows can draw the images that have now been downloaded.
				WrongNotesListAdapter.this.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Caches the time label of a recycled group row.
	 */
	class GroupHolder {
		private TextView tvTime;
	}

	/**
	 * Caches one child row's views and the listeners reused every time the row is rebound.
	 */
	class ChildHolder {
		private CommonView tvContent;
		private TextView tvSubject;
		private RelativeLayout ll_show_answer;
		private RelativeLayout ll_delete_wrong;
		private RelativeLayout ll_redo;

		private TextView tv_correctCount;
		private TextView tv_faultCount;

		private RewordClickListener rewordListener;
		private ExplanationClickListener explanationListener;
		private DeleteClickListener deleteListener;

	}
}
