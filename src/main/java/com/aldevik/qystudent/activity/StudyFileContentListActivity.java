/*
 * Shows the units of one learning task, grouped by text and fetched from the server, and routes a
 * tapped unit by its type. Text and video units are started on the server first; exam units are
 * downloaded, unpacked and parsed before the exam screen opens; summary units open the summary
 * screen. A unit is marked finished either by finishUnit after server confirmation or from the
 * result of the screen it opened. finish counts finished units across all groups to choose the
 * study_state sent back to the section list.
 */
package com.aldevik.qystudent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.qystudent.R;
import com.aldevik.qystudent.adapter.StudyFileContentListAdapter;
import com.aldevik.qystudent.adapter.VideoListAdapter;
import com.aldevik.qystudent.base.BaseActivity;
import com.aldevik.qystudent.fragment.ExamFragment;
import com.aldevik.qystudent.model.LDBTKDocumentModel;
import com.aldevik.qystudent.model.StudyFileChild;
import com.aldevik.qystudent.model.StudyFileContentListChild;
import com.aldevik.qystudent.model.StudyFileContentListGroup;
import com.aldevik.qystudent.model.UserVideoRecord;
import com.aldevik.qystudent.utils.Constants;
import com.aldevik.qystudent.utils.ServerResult;
import com.aldevik.qystudent.utils.URLManageUtil;
import com.aldevik.qystudent.utils.User;
import com.aldevik.qystudent.utils.XepDataUtil;
import com.aldevik.qystudent.utils.XepUtil;
import com.aldevik.qystudent.utils.db.DataBaseTool;
import com.aldevik.qystudent.view.CMProgressDialog;
import com.aldevik.tikulibrary.tiku.util.TKUtil;

import download.TikuDownloadController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;

/**
 * 一个学习任务（study_file_child）的学习单元，按关联课文分组。
 * 知识要点：开始学习，打开它的文件，看完回到本页即完成学习。
 * 预习自测：下载试卷并答题，答案以 type 4 和 unitId 上传后该单元即完成（服务器由上传得知）。
 * 学生总结：提交过总结回来，该单元即完成（服务器由提交得知）。
 * 返回时 study_state 带回任务的学习状态：单元全部学完为 2，学过单元为 1，否则不带结果。
 */
public class StudyFileContentListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {
	/**
	 * Request codes for the file viewer and the summary screen; exam results come back under
	 * ExamFragment's code.
	 */
	private static final int OPEN_TEXT_REQUEST_CODE = 1101;
	private static final int SUMMARY_REQUEST_CODE = 1102;

	private StudyFileChild studyFileChild;
	private ExpandableListView elvContent;
	private View warmView;
	private TextView warmText;
	private CMProgressDialog waitingDialog;
	private StudyFileContentListAdapter adapter;
	/**
	 * Replaced by the server list on success; finish counts units over it, so if nothing loaded
	 * and no unit was started the caller gets no result.
	 */
	private ArrayList<StudyFileContentListGroup> groups = new ArrayList<StudyFileContentListGroup>();
	/** 正在看文件的知识要点，或正在写的学生总结 */
	private StudyFileContentListChild openedUnit;
	/** 本次进入后开始学习过单元 */
	private boolean started;
	/** 正在答题的预习自测的位置 */
	private int examGroup, examChild;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_file_content_list);
		// The task has to arrive as study_file_child; its task id goes into every request made
		// here, and its learning plan id into the unit list request.
		studyFileChild = (StudyFileChild) getIntent().getSerializableExtra("study_file_child");
		((TextView) findViewById(R.id.tvPageTitle)).setText(studyFileChild.getName());
		elvContent = (ExpandableListView) findViewById(R.id.elvContent);
		adapter = new StudyFileContentListAdapter(this);
		elvContent.setAdapter(adapter);
		elvContent.setOnChildClickListener(this);
		warmView = findViewById(R.id.warm_view);
		warmText = (TextView) findViewById(R.id.wait_warm_textview);
		findViewById(R.id.wait_warm_reconnect_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getUnits();
			}
		});
		waitingDialog = new CMProgressDialog(this);
		waitingDialog.setCancelable(false);
		waitingDialog.setCanceledOnTouchOutside(false);
		getUnits();
	}

	/**
	 * 获取任务关联的课文和学习单元
	 */
	private void getUnits() {
		waitingDialog.show();
		HttpUtil.post(this, URLManageUtil.getInstance().getLearningPlanCatalogAndUnitListUrl(),
				URLManageUtil.getInstance().getLearningPlanCatalogAndUnitListParams(studyFileChild.getLearningPlanId(),
						User.getInstance().getUserInfo().getUserId(), studyFileChild.getTaskId()),
				new AbsTextHttpListener() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						BasicList<StudyFileContentListGroup> units = new BasicList<StudyFileContentListGroup>();
						units.fromJson(responseString, StudyFileContentListGroup.class);
						if (ServerResult.isRequestSuccess(units.getResult())) {
							// Kept in the field as well as in the adapter because finish counts
							// units from it.
							groups = (ArrayList<StudyFileContentListGroup>) units.getData();
							adapter.setData(groups);
							// Every group is expanded so all units are visible without tapping the
							// text headers.
							for (int i = 0; i < adapter.getGroupCount(); ++i) {
								elvContent.expandGroup(i);
							}
							showResult(groups.isEmpty() ? R.string.no_data : 0);
						} else {
							showResult(R.string.prompt_request_falsed);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						showResult(R.string.prompt_request_falsed);
					}
				});
	}

	/**
	 * 显示列表（warmTextId 为 0），或隐藏列表并显示提示和重试
	 */
	private void showResult(int warmTextId) {
		waitingDialog.dismiss();
		elvContent.setVisibility(warmTextId == 0 ? View.VISIBLE : View.GONE);
		warmView.setVisibility(warmTextId == 0 ? View.GONE : View.VISIBLE);
		if (warmTextId != 0) {
			warmText.setText(warmTextId);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		StudyFileContentListChild unit = (StudyFileContentListChild) adapter.getChild(groupPosition, childPosition);
		if (Constants.StudyFileUintType.TEXT.equals(unit.getUnitType())) {
			studyTextUnit(unit);
		} else if (Constants.StudyFileUintType.EXAM.equals(unit.getUnitType())) {
			studyExamUnit(unit, groupPosition, childPosition);
		} else if (Constants.StudyFileUintType.WEIKE.equals(unit.getUnitType())) {
			studyVideoUnit(unit);
		} else if (Constants.StudyFileUintType.SUMMARY.equals(unit.getUnitType())) {
			// Remembered so that a successful summary result can mark this unit finished.
			openedUnit = unit;
			startActivityForResult(new Intent(this, StudentSummaryActivity.class).putExtra("unit_title", unit.getTitle())
					.putExtra("unit_id", unit.getUnitId()).putExtra("task_id", studyFileChild.getTaskId()), SUMMARY_REQUEST_CODE);
		}
		// Returning true reports the click as handled, also for unit types that none of the
		// branches match.
		return true;
	}

	/**
	 * 知识要点：开始学习，成功后打开它的文件（data 的第一项），看完回来时在 onActivityResult 里完成
	 */
	private void studyTextUnit(final StudyFileContentListChild unit) {
		if (unit.getData() == null || unit.getData().isEmpty()) {
			return;
		}
		startUnit(unit, new Runnable() {
			@Override
			public void run() {
				// openedUnit is set only after the server confirms the start, so returning from
				// the viewer without a confirmed start finishes nothing.
				openedUnit = unit;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(unit.getData().get(0).getUrl()));
				// Started for a result only to get a callback on return; the viewer sends none, so
				// onActivityResult ignores resultCode for this request.
				startActivityForResult(intent, OPEN_TEXT_REQUEST_CODE);
			}
		});
	}

	/**
	 * 预习自测：试卷（data 的第一项）未下载时加入下载（列表显示进度），已下载则解压、解析后打开答题界面。
	 * 下载服务未启动或试卷正在下载时不处理
	 */
	private void studyExamUnit(final StudyFileContentListChild unit, int groupPosition, int childPosition) {
		if (unit.getData() == null || unit.getData().isEmpty()) {
			return;
		}
		String url = unit.getData().get(0).getUrl();
		String dlPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "LDBDownload";
		// The file name is the url's last path segment, e.g. a/b/paper.xep gives paper.xep; a null
		// url or one ending in a slash gives an empty name, and the tap does nothing.
		String name = url == null ? "" : url.substring(url.lastIndexOf("/") + 1);
		// Any download state other than STATE_NONE returns here, so the adapter's record of the
		// download decides whether the tap goes on.
		if (name.isEmpty() || adapter.getDLState(url, dlPath, name) != TikuDownloadController.STATE_NONE) {
			return;
		}
		// Saved before the exam opens because the exam result carries no position; the result
		// handler marks the unit at these indices finished.
		examGroup = groupPosition;
		examChild = childPosition;
		final File xepFile = new File(dlPath, name);
		// The unpack folder is named after the file without its last extension, e.g. paper.xep
		// unpacks into LDBXEPData/paper.
		final String decompressPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "LDBXEPData"
				+ File.separator + name.replaceAll("[.][^.]+$", "");
		// Checked in order: an unpacked paper with document.json opens directly, a missing file is
		// queued for download, and a downloaded but not yet unpacked file is unpacked first.
		if (new File(decompressPath, "document.json").exists()) {
			openExam(unit, decompressPath);
		} else if (!xepFile.exists()) {
			adapter.addTask(url, dlPath, name);
		} else {
			XepUtil.handleXep(new XepUtil.OpenXepListener() {
				@Override
				public void onStart() {
					waitingDialog.show();
				}

				@Override
				public void onFinish(boolean ok) {
					// On success the waiting dialog stays up, since openExam shows it again and
					// dismisses it once parsing ends.
					if (ok) {
						openExam(unit, decompressPath);
					} else {
						waitingDialog.dismiss();
						Toast.makeText(mContext, R.string.xep_open_false_hini, Toast.LENGTH_LONG).show();
					}
				}
			}, xepFile.getAbsolutePath(), decompressPath);
		}
	}

	/**
	 * 解析解压后的试卷并打开答题界面；已完成的单元只供查看，不再上传
	 */
	private void openExam(final StudyFileContentListChild unit, String decompressPath) {
		// Reads document.json and the images folder from the unpacked paper.
		XepDataUtil.handleXepData(this, new XepDataUtil.OpenXepDataListener() {
			@Override
			public void onStart() {
				waitingDialog.show();
			}

			@Override
			public void onFinish(LDBTKDocumentModel data) {
				// Dismissed before the check so the failure toast and the exam screen both appear
				// without the dialog.
				waitingDialog.dismiss();
				// A paper without questions counts as a failed open.
				if (data == null || data.getQuesetions() == null || data.getQuesetions().isEmpty()) {
					Toast.makeText(mContext, R.string.xep_open_false_hini, Toast.LENGTH_LONG).show();
					return;
				}
				// type 4 的上传不带考试时间（UploadAnswerUtil 发送 "null"），但上传接口要求它们非空
				TKUtil.skipToExam(StudyFileContentListActivity.this, ExamFragment.START_EXAM_REQUEST_CODE, data.getQuesetions(), true,
						unit.getUserFileList(), data.getPaperTitle(), data.getPaperId(), unit.isHasFinish() ? null
								: new ExamFragment.MTKUpLoadAnswerInterface(HttpUtil.APP_KEY, data.getPaperId(),
										User.getInstance().getUserInfo().getUserId() + "", User.getInstance().getUserInfo().getTeamId() + "",
										"null", "null", Constants.QuestionType.QUESTION_TYPE_STUDY_FILE, studyFileChild.getTaskId(), unit.getUnitId()),
						false, true, -1L, true, !unit.isHasFinish());
			}
		}, decompressPath + File.separator + "document.json", decompressPath + File.separator + "images", 120);
	}

	/**
	 * 开始学习一个单元，服务器确认后执行 onStarted
	 */
	private void startUnit(StudyFileContentListChild unit, final Runnable onStarted) {
		postConfirmed(URLManageUtil.getInstance().getLearningPlanUnitStartListUrl(),
				URLManageUtil.getInstance().getLearningPlanUnitStartListParams(unit.getUnitId(),
						User.getInstance().getUserInfo().getUserId(), studyFileChild.getTaskId()), waitingDialog,
				new Runnable() {
					@Override
					public void run() {
						// started feeds finish: a confirmed start returns study_state 1 even when
						// no unit was finished.
						started = true;
						onStarted.run();
					}
				});
	}

	/**
	 * 完成一个单元，服务器确认后显示为已学完
	 */
	private void finishUnit(final StudyFileContentListChild unit) {
		postConfirmed(URLManageUtil.getInstance().getLearningPlanUnitFinishUrl(),
				URLManageUtil.getInstance().getLearningPlanUnitFinishParams(unit.getUnitId(),
						User.getInstance().getUserInfo().getUserId(), studyFileChild.getTaskId()), waitingDialog,
				new Runnable() {
					@Override
					public void run() {
						// The flag is set only after the server confirms, so a failed request
						// leaves the unit unfinished.
						unit.setHasFinish(true);
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 看完知识要点的文件回来（文件查看界面不带结果），完成该单元
		if (requestCode == OPEN_TEXT_REQUEST_CODE && openedUnit != null) {
			// Cleared first so a second return under this request code cannot finish the same unit
			// again.
			final StudyFileContentListChild unit = openedUnit;
			openedUnit = null;
			finishUnit(unit);
		} else if (requestCode == SUMMARY_REQUEST_CODE && resultCode == RESULT_OK) {
			// 提交过总结：服务器已完成该单元
			openedUnit.setHasFinish(true);
			adapter.notifyDataSetChanged();
		} else if (requestCode == ExamFragment.START_EXAM_REQUEST_CODE && resultCode == RESULT_OK
				&& data.getBooleanExtra("tk_upload_result", false)) {
			// 答案已上传：记下随答案上传的图片，该单元完成
			String[] links = data.getStringArrayExtra("tk_pictures");
			// tk_pictures may be absent; the unit is still marked finished because the upload
			// itself succeeded.
			if (links != null) {
				adapter.updatePictures(new ArrayList<String>(Arrays.asList(links)), examGroup, examChild);
			}
			((StudyFileContentListChild) adapter.getChild(examGroup, examChild)).setHasFinish(true);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		// Counts every unit in every group; a group with a null unit list adds nothing.
		int units = 0;
		int finished = 0;
		for (StudyFileContentListGroup group : groups) {
			if (group.getUnits() != null) {
				for (StudyFileContentListChild unit : group.getUnits()) {
					units++;
					if (unit.isHasFinish()) {
						finished++;
					}
				}
			}
		}
		// Examples: 3 of 3 units finished gives 2; 1 of 3 finished, or none finished after a
		// confirmed start, gives 1; no units loaded and nothing started sets no result, so the
		// caller sees RESULT_CANCELED.
		if (units > 0 && finished == units) {
			setResult(RESULT_OK, new Intent().putExtra("study_state", 2));
		} else if (started || finished > 0) {
			setResult(RESULT_OK, new Intent().putExtra("study_state", 1));
		}
		// The result has to be set before super.finish, which hands it to the caller.
		super.finish();
	}

	/**
	 * 微课：开始学习后以网格列出单元的视频，本机记录看过的打勾；点开一个视频即记为看过，全部看过后完成该单元
	 */
	private void studyVideoUnit(final StudyFileContentListChild unit) {
		if (unit.getData() == null || unit.getData().isEmpty()) {
			return;
		}
		startUnit(unit, new Runnable() {
			@Override
			public void run() {
				// Each video's watched mark comes from a local record matched by user id and url,
				// the same pair inserted on tap below.
				final String userId = User.getInstance().getUserInfo().getUserId() + "";
				final VideoListAdapter videoAdapter = new VideoListAdapter(mContext);
				for (StudyFileContentListChild.Data video : unit.getData()) {
					video.setStudied(!videoAdapter.queryData(userId, video.getUrl()).isEmpty());
				}
				videoAdapter.setData(unit.getData());
				GridView grid = (GridView) getLayoutInflater().inflate(R.layout.dialog_video_grid, null);
				grid.setAdapter(videoAdapter);
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						StudyFileContentListChild.Data video = unit.getData().get(position);
						// The video opens in an external player; it counts as watched on the tap,
						// not after playback.
						startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(video.getUrl()), "video/*"));
						if (!video.isStudied()) {
							// Only the first tap on a video writes a record, so repeated taps add
							// no duplicate rows.
							DataBaseTool.insert(mContext, "video_study_record_table", new UserVideoRecord(userId, video.getUrl(), "1"));
							video.setStudied(true);
							videoAdapter.notifyDataSetChanged();
						}
						// Recounted after each tap; e.g. with 3 videos and 2 already watched,
						// opening the third sends finishUnit, and once hasFinish is set later taps
						// do not send it again.
						int watched = 0;
						for (StudyFileContentListChild.Data data : unit.getData()) {
							watched += data.isStudied() ? 1 : 0;
						}
						if (watched == unit.getData().size() && !unit.isHasFinish()) {
							finishUnit(unit);
						}
					}
				});
				Dialog dialog = new Dialog(mContext, R.style.dialog_style);
				dialog.setContentView(grid);
				dialog.show();
			}
		});
	}
}
