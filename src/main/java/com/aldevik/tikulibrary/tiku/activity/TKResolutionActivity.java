/*
 * Shows each question's resolution in the exam screen's pager, using TKUtil's current paper. It
 * first checks that data with TKUtil.checkData and closes with a message if it is rejected. When
 * pictures are to be used, the non-blank paths from TKUtil.getPictures fill a grid with its add
 * button hidden. The grid is handed to the pager adapter as an extra view, and a tap on one of its
 * pictures opens the browser there.
 */
package com.aldevik.tikulibrary.tiku.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.adapter.TKExamPagerAdapter;
import com.aldevik.tikulibrary.tiku.adapter.TKExamPictureGridAdapter;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKUtil;

/**
 * 解析：每道小题的解析一页，有作答图片时最后是只读的图片页
 *
 */
public class TKResolutionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tk_exam_layout);

		// Nothing below is built when the data is rejected.
		if (!TKUtil.checkData()) {
			Toast.makeText(this, getResources().getString(R.string.tk_data_useless), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// The exam screen's layout, with the paper title in place of the time and none of the exam
		// tools.
		findViewById(R.id.tk_toolbar_draft_btn).setVisibility(View.GONE);
		findViewById(R.id.tk_toolbar_answers_btn).setVisibility(View.GONE);
		findViewById(R.id.tk_toolbar_more_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tk_toolbar_time_textview)).setText(TKUtil.getPaperTitle());
		findViewById(R.id.tk_toolbar_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		View pickView = null;
		// The extra defaults to true, so a caller has to pass false to leave the pictures out.
		if (getIntent().getBooleanExtra("isUsePicturePicker", true) && TKUtil.getPictures() != null) {
			final TKExamPictureGridAdapter pictureAdapter = new TKExamPictureGridAdapter(this, false);
			for (String picture : TKUtil.getPictures()) {
				// Null and blank paths are skipped.
				if (picture != null && picture.trim().length() > 0)
					pictureAdapter.add(picture);
			}
			// With no usable picture, pickView stays null and the pager gets no picture view.
			if (pictureAdapter.getCount() > 0) {
				pickView = getLayoutInflater().inflate(R.layout.tk_exam_picture_picker_layout, null);
				pickView.findViewById(R.id.tk_exam_picture_picker_add_btn).setVisibility(View.GONE);
				GridView pickGridView = (GridView) pickView.findViewById(R.id.tk_exam_picture_picker_gridview);
				pickGridView.setAdapter(pictureAdapter);
				pickGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						Intent intent = new Intent(TKResolutionActivity.this, TKPictureBrowserActivity.class);
						// Mode 1 hides the browser's delete button; the browser is started without
						// asking for a result, so any list it returns is not read here.
						intent.putExtra("browse_mode", 1);
						intent.putExtra("position", position);
						intent.putStringArrayListExtra("urls", pictureAdapter.getPaths());
						startActivity(intent);
					}
				});
			}
		}

		ViewPager resolutionPager = (ViewPager) findViewById(R.id.tk_content_pager);
		resolutionPager.setAdapter(new TKExamPagerAdapter(this, TKUtil.getDataList(), pickView, null) {
			@Override
			protected View getQuestionView(TKQuestionInterface question) {
				// Each page shows the question's resolution view rather than its exam view.
				return question.getResolutionView(TKResolutionActivity.this);
			}
		});
	}
}
