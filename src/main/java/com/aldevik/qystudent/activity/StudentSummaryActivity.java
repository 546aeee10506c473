package com.aldevik.qystudent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.qystudent.R;
import com.aldevik.qystudent.base.BaseActivity;
import com.aldevik.qystudent.fragment.ExamFragment;
import com.aldevik.qystudent.model.StudentSummary;
import com.aldevik.qystudent.utils.ImageLoaderUtil;
import com.aldevik.qystudent.utils.ServerResult;
import com.aldevik.qystudent.utils.URLManageUtil;
import com.aldevik.qystudent.utils.User;
import com.aldevik.qystudent.view.CMProgressDialog;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 学生总结单元（unit_id、task_id）：总结的历史记录，写一条总结并从相册选图片提交，删除一条记录。
 * 提交过总结后返回 RESULT_OK。
 * 图片与考试答案的附图一样压缩、按 MD5 查重后上传。
 */
public class StudentSummaryActivity extends BaseActivity implements View.OnClickListener {
	private static final int PICK_PICTURES_REQUEST_CODE = 1201;
	/**
	 * Sent to AlbumActivity as max.
	 */
	private static final int MAX_PICTURES = 9;

	private int unitId;
	private int taskId;
	private EditText etSummary;
	private Button btnPictures;
	private CMProgressDialog waitingDialog;
	private SummaryAdapter adapter = new SummaryAdapter();
	/** 已选的本机图片 */
	private ArrayList<String> pictures = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_summary);
		unitId = getIntent().getIntExtra("unit_id", 0);
		taskId = getIntent().getIntExtra("task_id", 0);
		((TextView) findViewById(R.id.tvPageTitle)).setText(getIntent().getStringExtra("unit_title"));
		((ListView) findViewById(R.id.lvSummary)).setAdapter(adapter);
		etSummary = (EditText) findViewById(R.id.etSummary);
		btnPictures = (Button) findViewById(R.id.btnPictures);
		btnPictures.setOnClickListener(this);
		findViewById(R.id.btnSubmit).setOnClickListener(this);
		waitingDialog = new CMProgressDialog(this);
		waitingDialog.setCancelable(false);
		waitingDialog.setCanceledOnTouchOutside(false);
		// The button shows the picture count from the start, 0 before any pick.
		showPictures();
		getHistory();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnPictures) {
			startActivityForResult(new Intent(this, AlbumActivity.class).putExtra("max", MAX_PICTURES)
					.putStringArrayListExtra("selected", pictures), PICK_PICTURES_REQUEST_CODE);
		} else {
			addSummary();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_PICTURES_REQUEST_CODE && resultCode == RESULT_OK) {
			// The album returns the whole selection, which replaces the previous one rather than
			// adding to it.
			pictures = data.getStringArrayListExtra("selected");
			showPictures();
		}
	}

	private void showPictures() {
		btnPictures.setText(getString(R.string.summary_add_pictures) + " " + pictures.size() + getString(R.string.picture_unit_tag));
	}

	private void getHistory() {
		HttpUtil.post(this, URLManageUtil.getInstance().getSummaryHistoryURl(), URLManageUtil.getInstance()
						.getSummaryHistoryParams(unitId, User.getInstance().getUserInfo().getUserId(), taskId),
				new AbsTextHttpListener() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						BasicList<StudentSummary> history = new BasicList<StudentSummary>();
						history.fromJson(responseString, StudentSummary.class);
						if (ServerResult.isRequestSuccess(history.getResult())) {
							// getData is never null, so the list empties when the reply has no
							// data.
							adapter.summaries = (ArrayList<StudentSummary>) history.getData();
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(mContext, R.string.prompt_request_falsed, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Toast.makeText(mContext, R.string.prompt_request_falsed, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 没写内容也没选图片时不提交；先在后台上传图片（没有图片时不传 files），再提交总结，
	 * 成功后带回 RESULT_OK（该单元已完成），清空输入并刷新历史记录
	 */
	private void addSummary() {
		final String content = etSummary.getText().toString();
		// Text of only spaces counts as empty, but pictures alone are enough to submit.
		if (content.trim().isEmpty() && pictures.isEmpty()) {
			Toast.makeText(mContext, R.string.summary_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		waitingDialog.show();
		// The thread keeps this list; a later pick assigns a new list to pictures, so the upload
		// sees a fixed set.
		final ArrayList<String> links = pictures;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The upload runs on this thread, not the UI thread. No pictures sends no files at
				// all.
				final String fileUuids = links.isEmpty() ? null : ExamFragment.MTKUpLoadAnswerInterface.uploadPictures(HttpUtil.APP_KEY, links);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null result with pictures selected is taken as a failed upload, and
						// the summary is not submitted.
						if (!links.isEmpty() && fileUuids == null) {
							waitingDialog.dismiss();
							Toast.makeText(mContext, R.string.prompt_request_falsed, Toast.LENGTH_SHORT).show();
							return;
						}
						postConfirmed(URLManageUtil.getInstance().getAddSummaryURl(), URLManageUtil.getInstance().getAddSummaryParams(unitId,
								User.getInstance().getUserInfo().getUserId(), taskId, content, fileUuids), waitingDialog, new Runnable() {
							@Override
							public void run() {
								// Set now but seen by the caller only on finish;
								// StudyFileContentListActivity then marks the unit finished.
								setResult(RESULT_OK);
								etSummary.setText("");
								pictures = new ArrayList<String>();
								showPictures();
								getHistory();
							}
						});
					}
				});
			}
		}).start();
	}

	/**
	 * 历史记录：内容、图片、提交时间和删除
	 */
	private class SummaryAdapter extends BaseAdapter {
		private ArrayList<StudentSummary> summaries = new ArrayList<StudentSummary>();

		@Override
		public int getCount() {
			return summaries.size();
		}

		@Override
		public Object getItem(int position) {
			return summaries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with a null parent, so the root layout params from the XML are not
				// applied.
				convertView = getLayoutInflater().inflate(R.layout.item_student_summary, null);
			}
			final StudentSummary summary = summaries.get(position);
			((TextView) convertView.findViewById(R.id.tvContent)).setText(summary.getContent());
			((TextView) convertView.findViewById(R.id.tvTime)).setText(summary.getCreateTime());
			LinearLayout llPictures = (LinearLayout) convertView.findViewById(R.id.llPictures);
			// Rows are recycled, so the previous item's pictures are removed before this item's
			// are added.
			llPictures.removeAllViews();
			if (summary.getFileUrls() != null) {
				for (String url : summary.getFileUrls()) {
					ImageView picture = new ImageView(mContext);
					// 120 x 120 pixels, not dp.
					llPictures.addView(picture, new LinearLayout.LayoutParams(120, 120));
					ImageLoaderUtil.getInstance(mContext).ImageLoader(url, picture, 0, R.drawable.ablum__pictures_none);
				}
			}
			// A new listener on each bind captures this row's summary, so a recycled row deletes
			// the item it now shows.
			convertView.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					postConfirmed(URLManageUtil.getInstance().getDeleteSummaryURl(),
							URLManageUtil.getInstance().getDeleteSummaryParams(summary.getActivityId()), waitingDialog, new Runnable() {
								@Override
								public void run() {
									getHistory();
								}
							});
				}
			});
			return convertView;
		}
	}
}
