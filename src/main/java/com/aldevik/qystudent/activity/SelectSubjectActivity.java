/*
 * Shows grids for choosing a subject and, in textbook mode, a version and volume under it, then
 * returns the chosen object with the updated ConditionIndex. The index holds positions into the
 * subject list, the chosen subject's versions and the chosen version's volumes; showTextBooks
 * rebuilds the two lower grids from it after each change. Subject mode finishes on the first
 * subject tap, textbook mode only when a volume is tapped.
 */
package com.aldevik.qystudent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.adapter.SubjectGridAdapter;
import com.aldevik.qystudent.adapter.VersionGridAdapter;
import com.aldevik.qystudent.adapter.VolumnGridAdapter;
import com.aldevik.qystudent.base.BaseActivity;
import com.aldevik.qystudent.model.ConditionIndex;
import com.aldevik.qystudent.model.TextBookInfo;
import com.aldevik.qystudent.model.TextBookSubject;
import com.aldevik.qystudent.model.TextBookVersion;
import com.aldevik.qystudent.utils.User;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 条件选择：selected_mode 3000 选科目（首项为全部科目），3001 依次选科目、版本、册别。
 * 传入 selected_index（当前选择），返回新的 result_index 和所选的 selected_result
 * （3000 为 TextBookSubject，3001 为 TextBookInfo）。
 */
public class SelectSubjectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final int MODE_SUBJECT = 3000;
	public static final int MODE_TEXTBOOK = 3001;

	private int mode;
	/**
	 * Starts from ConditionIndex defaults and takes the caller's three positions when
	 * selected_index is passed.
	 */
	private final ConditionIndex index = new ConditionIndex();
	private final ArrayList<TextBookSubject> subjects = new ArrayList<TextBookSubject>();
	private ArrayList<TextBookVersion> versions = new ArrayList<TextBookVersion>();
	private ArrayList<TextBookInfo> volumns = new ArrayList<TextBookInfo>();
	private SubjectGridAdapter subjectAdapter;
	private VersionGridAdapter versionAdapter;
	private VolumnGridAdapter volumnAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_subject);
		mode = getIntent().getIntExtra("selected_mode", MODE_SUBJECT);
		ConditionIndex selected = (ConditionIndex) getIntent().getSerializableExtra("selected_index");
		if (selected != null) {
			index.setSubjectIndex(selected.getSubjectIndex());
			index.setVersionIndex(selected.getVersionIndex());
			index.setVolumnIndex(selected.getVolumnIndex());
		}
		// 在副本上加“全部科目”，User 中的列表保持不变
		if (User.getInstance().getTextBookSubject() != null) {
			subjects.addAll(User.getInstance().getTextBookSubject());
		}
		if (mode == MODE_SUBJECT) {
			TextBookSubject all = new TextBookSubject();
			all.setSubjectName(getString(R.string.all_subject));
			// Putting the all-subjects entry at position 0 shifts every real subject up by one, so
			// in subject mode index 0 stands for all subjects.
			subjects.add(0, all);
		}

		GridView gvSubject = (GridView) findViewById(R.id.gvSubject);
		gvSubject.setEmptyView(findViewById(R.id.tvNoSubject));
		subjectAdapter = new SubjectGridAdapter(this);
		gvSubject.setAdapter(subjectAdapter);
		gvSubject.setOnItemClickListener(this);
		subjectAdapter.setData(subjects);
		// A stored position past the end of the list, e.g. 5 with 3 subjects, marks nothing
		// instead of failing.
		subjectAdapter.setClickedId(index.getSubjectIndex() < subjects.size() ? index.getSubjectIndex() : -1);
		if (mode == MODE_TEXTBOOK) {
			findViewById(R.id.llTextBook).setVisibility(View.VISIBLE);
			GridView gvVersion = (GridView) findViewById(R.id.gvVersion);
			versionAdapter = new VersionGridAdapter(this);
			gvVersion.setAdapter(versionAdapter);
			gvVersion.setOnItemClickListener(this);
			GridView gvVolumn = (GridView) findViewById(R.id.gvVolumn);
			volumnAdapter = new VolumnGridAdapter(this);
			gvVolumn.setAdapter(volumnAdapter);
			gvVolumn.setOnItemClickListener(this);
			showTextBooks();
		}
	}

	/**
	 * 显示所选科目的版本和所选版本的册别
	 */
	private void showTextBooks() {
		// Fresh empty lists come first, so a missing subject or version leaves the lower grids
		// empty instead of showing the previous choice's items.
		versions = new ArrayList<TextBookVersion>();
		volumns = new ArrayList<TextBookInfo>();
		if (index.getSubjectIndex() < subjects.size() && subjects.get(index.getSubjectIndex()).getTextBookVersions() != null) {
			versions = subjects.get(index.getSubjectIndex()).getTextBookVersions();
		}
		if (index.getVersionIndex() < versions.size() && versions.get(index.getVersionIndex()).getTextBookInfos() != null) {
			volumns = versions.get(index.getVersionIndex()).getTextBookInfos();
		}
		versionAdapter.setData(versions);
		versionAdapter.setClickedId(index.getVersionIndex() < versions.size() ? index.getVersionIndex() : -1);
		volumnAdapter.setData(volumns);
		volumnAdapter.setClickedId(index.getVolumnIndex() < volumns.size() ? index.getVolumnIndex() : -1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.gvSubject:
			// 换了科目，版本和册别回到第一项
			if (position != index.getSubjectIndex()) {
				// Reset only when a different subject is tapped; tapping the current one keeps the
				// chosen version and volume.
				index.setSubjectIndex(position);
				index.setVersionIndex(0);
				index.setVolumnIndex(0);
			}
			if (mode == MODE_SUBJECT) {
				// At position 0 this returns the all-subjects entry, which carries only a name.
				finishWith(subjects.get(position));
			} else {
				subjectAdapter.setClickedId(position);
				showTextBooks();
			}
			break;
		case R.id.gvVersion:
			// A new version resets the volume to 0, e.g. volume 2 of version 1 becomes volume 0 of
			// version 3.
			if (position != index.getVersionIndex()) {
				index.setVersionIndex(position);
				index.setVolumnIndex(0);
			}
			showTextBooks();
			break;
		case R.id.gvVolumn:
			index.setVolumnIndex(position);
			// volumns is the list showTextBooks last built, so the tapped position indexes the
			// volumes the grid shows.
			finishWith(volumns.get(position));
			break;
		}
	}

	private void finishWith(Serializable choice) {
		Intent data = new Intent();
		// The whole index goes back so the caller can reopen this screen on the same choice.
		data.putExtra("result_index", index);
		data.putExtra("selected_result", choice);
		setResult(RESULT_OK, data);
		finish();
	}
}
