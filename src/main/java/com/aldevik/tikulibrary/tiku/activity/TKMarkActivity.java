/*
 * Shows the result of a submitted paper. It counts the questions in TKUtil's data list by answer
 * state and shows the paper title with the right, wrong and unanswered counts. The resolution
 * button opens TKResolutionActivity, and both buttons close this screen.
 */
package com.aldevik.tikulibrary.tiku.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.constant.TKConstant.AnswerState;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKUtil;

/**
 * 成绩：提交成功后统计答对、答错和未答的题数，可进入解析
 *
 */
public class TKMarkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tk_mark_layout);

		// The paper just submitted is still the one in TKUtil. Questions that need no answer
		// (state 3) are in none of the three counts.
		int right = 0, wrong = 0, noAnswer = 0;
		// With no data list all three counts are 0; null questions are skipped.
		if (TKUtil.getDataList() != null) {
			for (TKQuestionInterface question : TKUtil.getDataList()) {
				if (question == null)
					continue;
				if (question.getAnswerState() == AnswerState.ANSWERSTATE_RIGHT)
					right++;
				else if (question.getAnswerState() == AnswerState.ANSWERSTATE_WRONG)
					wrong++;
				else if (question.getAnswerState() == AnswerState.ANSWERSTATE_NOANSWER)
					noAnswer++;
			}
		}
		((TextView) findViewById(R.id.tk_mark_title_textview)).setText(TKUtil.getPaperTitle());
		((TextView) findViewById(R.id.tk_mark_right_textview)).setText(getString(R.string.tk_mark_right, right));
		((TextView) findViewById(R.id.tk_mark_wrong_textview)).setText(getString(R.string.tk_mark_wrong, wrong));
		((TextView) findViewById(R.id.tk_mark_noanswer_textview)).setText(getString(R.string.tk_mark_noanswer, noAnswer));

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.tk_mark_resolution_btn)
					startActivity(new Intent(TKMarkActivity.this, TKResolutionActivity.class));
				// Runs for both buttons, so going back from the resolution screen does not return
				// here.
				finish();
			}
		};
		findViewById(R.id.tk_mark_resolution_btn).setOnClickListener(clickListener);
		findViewById(R.id.tk_mark_close_btn).setOnClickListener(clickListener);
	}
}
