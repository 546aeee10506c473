/*
 * Lists the learning tasks of one textbook section fetched from the server and opens a task's unit
 * list on tap. getStudyFiles sends the request and showResult swaps between the list and a retry
 * panel whose button calls getStudyFiles again. selectedChild remembers the tapped task so the
 * study_state returned from the unit list can update its row.
 */
package com.aldevik.qystudent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.qystudent.R;
import com.aldevik.qystudent.adapter.SectionContentListAdapter;
import com.aldevik.qystudent.base.BaseActivity;
import com.aldevik.qystudent.model.StudyFileCatalogChild;
import com.aldevik.qystudent.model.StudyFileChild;
import com.aldevik.qystudent.utils.ServerResult;
import com.aldevik.qystudent.utils.URLManageUtil;
import com.aldevik.qystudent.utils.User;
import com.aldevik.qystudent.view.CMProgressDialog;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 教材一节（study_file_catalog_child）的学习任务；点开一项进入它的学习单元，返回时更新该项的学习状态
 */
public class SectionContentListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final int START_STUDY_REQUEST_CODE = 1001;

	private StudyFileCatalogChild catalogChild;
	private ListView lvContent;
	private View warmView;
	private TextView warmText;
	private CMProgressDialog waitingDialog;
	private SectionContentListAdapter adapter;
	private StudyFileChild selectedChild;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_section_content_list);
		// The section has to come in the intent as study_file_catalog_child; it supplies the page
		// title and the catalog id for the request.
		catalogChild = (StudyFileCatalogChild) getIntent().getSerializableExtra("study_file_catalog_child");
		((TextView) findViewById(R.id.tvPageTitle)).setText(catalogChild.getName());
		lvContent = (ListView) findViewById(R.id.lvContent);
		adapter = new SectionContentListAdapter(this);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		warmView = findViewById(R.id.warm_view);
		warmText = (TextView) findViewById(R.id.wait_warm_textview);
		findViewById(R.id.wait_warm_reconnect_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getStudyFiles();
			}
		});
		waitingDialog = new CMProgressDialog(this);
		// The user cannot dismiss the progress dialog, so it stays up until showResult closes it
		// when the request ends.
		waitingDialog.setCancelable(false);
		waitingDialog.setCanceledOnTouchOutside(false);
		getStudyFiles();
	}

	/**
	 * 获取本节的学习任务
	 */
	private void getStudyFiles() {
		waitingDialog.show();
		// Sends the user id, the role's school id and the section id.
		HttpUtil.post(this, URLManageUtil.getInstance().getLearningPlanListByCatalogUrl(),
				URLManageUtil.getInstance().getLearningPlanListByCatalogParams(User.getInstance().getUserInfo().getUserId(),
						User.getInstance().getUserRoleInfo().getSchoolId(), catalogChild.getId()),
				new AbsTextHttpListener() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						BasicList<StudyFileChild> studyFiles = new BasicList<StudyFileChild>();
						studyFiles.fromJson(responseString, StudyFileChild.class);
						if (ServerResult.isRequestSuccess(studyFiles.getResult())) {
							// The cast holds because BasicList keeps an ArrayList, and getData is
							// never null, so a response without a data array shows the no-data
							// prompt instead of failing.
							ArrayList<StudyFileChild> data = (ArrayList<StudyFileChild>) studyFiles.getData();
							adapter.setData(data);
							showResult(data.isEmpty() ? R.string.no_data : 0);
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
		// Both request outcomes end here, so the waiting dialog is closed on success and on
		// failure.
		waitingDialog.dismiss();
		lvContent.setVisibility(warmTextId == 0 ? View.VISIBLE : View.GONE);
		warmView.setVisibility(warmTextId == 0 ? View.GONE : View.VISIBLE);
		if (warmTextId != 0) {
			warmText.setText(warmTextId);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Kept in a field because the result comes back later in onActivityResult without any
		// position.
		selectedChild = (StudyFileChild) adapter.getItem(position);
		Intent intent = new Intent(this, StudyFileContentListActivity.class);
		intent.putExtra("study_file_child", selectedChild);
		startActivityForResult(intent, START_STUDY_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == START_STUDY_REQUEST_CODE && resultCode == RESULT_OK) {
			// -1 marks a missing study_state; otherwise the number is stored on the task as a
			// string, e.g. 2 becomes "2", and the row is redrawn.
			int studyState = data.getIntExtra("study_state", -1);
			if (-1 != studyState) {
				selectedChild.setState(studyState + "");
				adapter.notifyDataSetChanged();
			}
		}
	}
}
