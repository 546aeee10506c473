package com.aldevik.qystudent.activity.serveraddress;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.qystudent.R;
import com.aldevik.qystudent.base.BaseActivity;
import com.aldevik.qystudent.model.serveraddress.SchoolUrlBean;
import com.aldevik.qystudent.utils.Constants;
import com.aldevik.qystudent.utils.ServerResult;
import com.aldevik.qystudent.utils.URLManageUtil;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 按关键字搜索学校，选中后保存学校的服务器地址并返回 school_info
 */
public class SearchSchoolActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText etSchoolName;
	private TextView tvEmpty;
	private ArrayAdapter<String> adapter;
	/**
	 * Row order here must match the adapter, because onItemClick picks a school by its list
	 * position.
	 */
	private List<SchoolUrlBean> schools = new ArrayList<SchoolUrlBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_school);
		etSchoolName = (EditText) findViewById(R.id.etSchoolName);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		ListView lvSchool = (ListView) findViewById(R.id.lvSchool);
		// Each row shows only the school name, put into R.id.tvSchoolName inside
		// R.layout.item_school.
		adapter = new ArrayAdapter<String>(mContext, R.layout.item_school, R.id.tvSchoolName);
		lvSchool.setAdapter(adapter);
		// tvEmpty shows whenever the adapter is empty, including before the first search.
		lvSchool.setEmptyView(tvEmpty);
		lvSchool.setOnItemClickListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String keyword = etSchoolName.getText().toString().trim();
		// A blank or whitespace-only keyword sends no request.
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(mContext, R.string.search_school_enter_name, Toast.LENGTH_SHORT).show();
			return;
		}
		HttpUtil.post(mContext, URLManageUtil.getInstance().getQuerySchoolBaseUrl(),
				URLManageUtil.getInstance().getQuerySchoolBaseUrlParams(keyword), new AbsTextHttpListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				BasicList<SchoolUrlBean> basicList = new BasicList<SchoolUrlBean>();
				basicList.fromJson(responseString, SchoolUrlBean.class);
				if (ServerResult.isRequestSuccess(basicList.getResult())) {
					showSchools(basicList.getData());
				} else {
					// A failed result clears the list, so a school from an earlier search can no
					// longer be picked.
					showSchools(new ArrayList<SchoolUrlBean>());
					Toast.makeText(mContext, R.string.search_school_failed, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// A network failure also clears the list, for the same reason as a failed result.
				showSchools(new ArrayList<SchoolUrlBean>());
				Toast.makeText(mContext, R.string.search_school_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showSchools(List<SchoolUrlBean> result) {
		// Replaced before the adapter is refilled, so positions in onItemClick refer to this
		// result.
		schools = result;
		adapter.clear();
		for (SchoolUrlBean school : schools) {
			adapter.add(school.getName());
		}
		// The "not found" text is set only after a search finishes; before that, tvEmpty keeps its
		// layout text.
		tvEmpty.setText(R.string.search_school_not_found);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SchoolUrlBean school = schools.get(position);
		// Prefs keep server and port apart, while URLManageUtil below gets them joined.
		SharedPreferences.Editor editor = getSharedPreferences(Constants.INFORMATION, MODE_PRIVATE).edit();
		editor.putString(Constants.BASE_URL, school.getEdu_sever());
		editor.putString(Constants.BASE_URL_PORT, school.getEdu_port());
		editor.putString(Constants.BASE_WITH_API_URL, school.getApi_server());
		editor.putString(Constants.BASE_WITH_API_URL_PORT, school.getApi_port());
		editor.putString(Constants.SCHOOL_NAME, school.getName());
		// apply() updates the in-memory prefs at once and writes to disk in the background, so a
		// read right after sees the new values.
		editor.apply();
		URLManageUtil.getInstance().updateUrl(withPort(school.getEdu_sever(), school.getEdu_port()),
				withPort(school.getApi_server(), school.getApi_port()));
		setResult(RESULT_OK, new Intent().putExtra("school_info", school));
		finish();
	}

	/**
	 * Example: ("host", "8080") gives "host:8080"; a null or empty port returns server unchanged.
	 */
	private String withPort(String server, String port) {
		return TextUtils.isEmpty(port) ? server : server + ":" + port;
	}
}
