/*
 * Runs a timed exam screen: a ViewPager shows one page per question from the shared TKUtil data
 * list, and a toolbar opens a per-question draft window, an answer-overview popup and a menu for
 * text size, day or night colours and collecting the current question. A background thread ticks
 * the exam clock once a second and reports through TKHandler, which makes every view change on the
 * activity's thread, and it starts an upload when the set limit is passed. Caching and uploading
 * run in turn on one single-thread executor and then post back to finish the activity or open
 * TKMarkActivity. Display settings are read from preferences in onStart, pushed to every question,
 * and written back in onPause.
 */
package com.sylera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevik.qystudent.R;
import com.sylera.adapter.TKExamCensusAdapter;
import com.sylera.adapter.TKExamCensusAdapter.CensusClickListener;
import com.sylera.adapter.TKExamPagerAdapter;
import com.sylera.constant.TKConstant;
import com.sylera.interfaces.TKQuestionInterface;
import com.sylera.interfaces.TKUpLoadAnswerInterface;
import com.sylera.util.TKCommonUtil;
import com.sylera.util.TKUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * exam activity
 */
public class TKExamActivity extends Activity
{
	/**
	 * Root container of the exam screen; the draft window and the overview popup are shown at its
	 * bottom, and the popup is sized to its measured width and height.
	 */
	private View mainContrain;
	private ViewPager examPager;
	/**
	 * Overview page that is handed to the pager adapter, so it lives inside the pager rather than
	 * in a window.
	 */
	private View censusView;
	private View toolbar;
	private Button backButton;
	private Button draftButton;
	private Button censusButton;
	private Button moreButton;
	private TextView timeTextView;
	private View censusPaperTitleBar;
	private TextView censusPaperTitleTextView;
	private GridView censusGridView;
	private Button censusSubmitButton;
	/**
	 * A second overview with its own adapter, shown as a full-size popup from the toolbar; both
	 * overviews read the same question list.
	 */
	private PopupWindow censusWindow;
	private View censusWindowView;
	private View censusWindowTitleBar;
	private View censusWindowPaperTitleBar;
	private TextView censusWindowTitleTextView;
	private TextView censusWindowPaperTitleTextView;
	private GridView censusWindowGridView;
	private Button censusWindowBackButton;
	private Button censusWindowSubmitButton;

	/**
	 * Drop-down menu holding the text-size entries, the day and night switch and the collect
	 * button for the current question.
	 */
	private PopupWindow moreWindow;
	private View moreView;
	private View moreDivider0;
	private View moreDivider1;
	private View moreDivider2;
	private TextView lowSizeTextView;
	private TextView mediumSizeTextView;
	private TextView heightSizeTextView;
	private View stateBtnContrain;
	private View stateSunView;
	private View stateSunIcon;
	private View stateNightView;
	private View stateNightIcon;
	private View collectButton;
	private View collectIcon;
	private TextView collectTextView;

	/**
	 * Progress dialog shown while answers are cached or uploaded; it is opened and closed only
	 * through TKHandler messages from the executor thread.
	 */
	private Dialog proDialog;
	private View proDialogView;
	private ImageView proIconView;
	private TextView proDescriptionTextView;
	private Animation progressAnimation;

	/**
	 * From the launching intent: when true, a finished upload opens TKMarkActivity before this
	 * activity closes.
	 */
	private boolean isUseResolution;
	/**
	 * From the launching intent, default true: when set, back and submit save every answer through
	 * cacheAnswer and show the progress dialog.
	 */
	private boolean isCacheData;

	/**
	 * Message codes for TKHandler; background threads send them so that all view work happens on
	 * the handler's thread.
	 */
	private final int DATA_NULL = 0;
	private final int UPDATE_TIME = 1;
	private final int SHOW_PROGRESS_DIALOG = 2;
	private final int DISMISS_PROGRESS_DIALOG = 3;
	private final int UPLOAD_SUCCESS = 4;
	private final int UPLOAD_FALSE = 5;

	private LayoutInflater mInflater;
	private Resources mResources;
	private TKExamPagerAdapter mExamPagerAdapter;
	private TKExamCensusAdapter mExamCensusAdapter;
	private TKExamCensusAdapter mExamCensusWindowAdapter;
	private ExamPagerChangeListener mExamPagerChangeListener;
	/**
	 * Static, so it must be set before the activity is launched and is shared by every instance;
	 * when it is null the upload step is skipped and only caching runs.
	 */
	private static TKUpLoadAnswerInterface mUpLoadAnswerInterface;

	/**
	 * Builds all views, popups and the dialog once, wires the listeners, and sets up the clock;
	 * colours and sizes are applied later in onStart.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The title feature must be requested before setContentView adds content, as Android
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tk_exam_layout);
		mResources = getResources();
		mInflater = (LayoutInflater)getSystemService(Service.LAYOUT_INFLATER_SERVICE);

		WindowManager mWinManage = (WindowManager)getSystemService(Service.WINDOW_SERVICE);
		// Fills mDisplay, whose widthPixels is later used to push the more menu to the right edge
		// of the screen.
		mWinManage.getDefaultDisplay().getMetrics(mDisplay);
		isUseResolution = getIntent().getBooleanExtra("isUseResolution", false);
		isCacheData = getIntent().getBooleanExtra("isCacheData", true);

		// When the data check fails the screen is still built, but a DATA_NULL message sent three
		// seconds later finishes the activity.
		if (!TKUtil.checkData())
		{
			Toast.makeText(this, getResources().getString(R.string.tk_data_useless), Toast.LENGTH_SHORT).show();
			TKHandler.sendEmptyMessageDelayed(DATA_NULL, 3000);
		}

		censusView = mInflater.inflate(R.layout.tk_exam_census_layout, null);
		censusPaperTitleBar = censusView.findViewById(R.id.tk_census_papertile_bar);
		censusPaperTitleTextView = (TextView)censusView.findViewById(R.id.tk_census_title_textview);
		censusGridView = (GridView)censusView.findViewById(R.id.tk_census_gridview);
		censusSubmitButton = (Button)censusView.findViewById(R.id.tk_census_submit_btn);
		// mState still holds its field default, day, at this point; onStart reads the stored state
		// and handleStateChange passes it on through setState.
		mExamCensusAdapter = new TKExamCensusAdapter(this, mState);
		mExamCensusAdapter.setCensusClickListener(mExamCensusClickListener);
		// A null paper title is shown as an empty string.
		censusPaperTitleTextView.setText(TKUtil.getPaperTitle() == null ? "" : TKUtil.getPaperTitle());
		// A transparent selector hides the grid's default press highlight.
		censusGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		censusGridView.setAdapter(mExamCensusAdapter);
		// The submit button inside the embedded overview shares the toolbar listener, which reacts
		// to its id by starting the upload.
		censusSubmitButton.setOnClickListener(mToolBarClickListener);

		censusWindow = new PopupWindow(this);
		censusWindowView = mInflater.inflate(R.layout.tk_exam_census_window_layout, null);
		censusWindowTitleBar = censusWindowView.findViewById(R.id.tk_censuswindow_bar);
		censusWindowPaperTitleBar = censusWindowView.findViewById(R.id.tk_censuswindow_papertile_bar);
		censusWindowTitleTextView = (TextView)censusWindowView.findViewById(R.id.tk_censuswindow_title_textview);
		censusWindowPaperTitleTextView = (TextView)censusWindowView
				.findViewById(R.id.tk_censuswindow_censustitle_textview);
		censusWindowGridView = (GridView)censusWindowView.findViewById(R.id.tk_censuswindow_gridview);
		censusWindowBackButton = (Button)censusWindowView.findViewById(R.id.tk_censuswindow_close_btn);
		censusWindowSubmitButton = (Button)censusWindowView.findViewById(R.id.tk_censuswindow_submit_btn);
		// This adapter's click listener also dismisses the popup after jumping to the chosen
		// question.
		mExamCensusWindowAdapter = new TKExamCensusAdapter(this, mState);
		mExamCensusWindowAdapter.setCensusClickListener(mExamCensusWindowClickListener);
		censusWindowPaperTitleTextView.setText(TKUtil.getPaperTitle() == null ? "" : TKUtil.getPaperTitle());
		censusWindowGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		censusWindowGridView.setAdapter(mExamCensusWindowAdapter);
		censusWindowBackButton.setOnClickListener(mCensusWindowClickListener);
		censusWindowSubmitButton.setOnClickListener(mCensusWindowClickListener);
		censusWindow.setContentView(censusWindowView);
		// These MATCH_PARENT sizes are replaced by the main container's measured size each time
		// the popup is opened.
		censusWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		censusWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		censusWindow.setAnimationStyle(R.style.tk_census_window_anim_style);
		censusWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		moreView = mInflater.inflate(R.layout.tk_more_menu_layout, null);
		moreDivider0 = moreView.findViewById(R.id.tk_menu_bar_divider0);
		moreDivider1 = moreView.findViewById(R.id.tk_menu_bar_divider1);
		moreDivider2 = moreView.findViewById(R.id.tk_menu_bar_divider2);
		lowSizeTextView = (TextView)moreView.findViewById(R.id.tk_state_low_textview);
		mediumSizeTextView = (TextView)moreView.findViewById(R.id.tk_state_medium_textview);
		heightSizeTextView = (TextView)moreView.findViewById(R.id.tk_state_height_textview);
		stateBtnContrain = moreView.findViewById(R.id.tk_more_state_btn_contrain);
		stateSunView = moreView.findViewById(R.id.tk_more_state_day_button);
		stateSunIcon = moreView.findViewById(R.id.tk_more_day_icon);
		stateNightView = moreView.findViewById(R.id.tk_more_state_night_button);
		stateNightIcon = moreView.findViewById(R.id.tk_more_night_icon);
		collectButton = moreView.findViewById(R.id.tk_more_collect_button);
		collectIcon = moreView.findViewById(R.id.tk_more_collect_icon);
		collectTextView = (TextView)moreView.findViewById(R.id.tk_more_collect_textview);
		lowSizeTextView.setOnClickListener(mSizeClickListener);
		mediumSizeTextView.setOnClickListener(mSizeClickListener);
		heightSizeTextView.setOnClickListener(mSizeClickListener);
		stateSunView.setOnClickListener(mStateClickListener);
		stateNightView.setOnClickListener(mStateClickListener);
		collectButton.setOnClickListener(mMoreClickListener);

		moreWindow = new PopupWindow(this);
		moreWindow.setContentView(moreView);
		// Focusable, so the menu takes focus while it is shown.
		moreWindow.setFocusable(true);
		moreWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		moreWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		moreWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		proDialogView = mInflater.inflate(R.layout.tk_dialog_layout, null);
		proIconView = (ImageView)proDialogView.findViewById(R.id.tk_progress_icon_imageview);
		proDescriptionTextView = (TextView)proDialogView.findViewById(R.id.tk_progress_description_textview);
		progressAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
		proDialog = new Dialog(this, R.style.tk_pro_dailog_style);
		proDialog.setOnShowListener(mProDialogShowlistener);
		proDialog.setOnDismissListener(mProDialogDismissListener);
		// The dialog cannot be closed by back or by touching outside; only a
		// DISMISS_PROGRESS_DIALOG message closes it.
		proDialog.setCancelable(false);
		proDialog.setCanceledOnTouchOutside(false);
		proDialog.setContentView(proDialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mainContrain = findViewById(R.id.tk_exam_contrain);
		examPager = (ViewPager)findViewById(R.id.tk_content_pager);
		toolbar = findViewById(R.id.tk_toolbar);
		backButton = (Button)findViewById(R.id.tk_toolbar_back_btn);
		draftButton = (Button)findViewById(R.id.tk_toolbar_draft_btn);
		censusButton = (Button)findViewById(R.id.tk_toolbar_answers_btn);
		moreButton = (Button)findViewById(R.id.tk_toolbar_more_btn);
		timeTextView = (TextView)findViewById(R.id.tk_toolbar_time_textview);
		backButton.setOnClickListener(mToolBarClickListener);
		draftButton.setOnClickListener(mToolBarClickListener);
		censusButton.setOnClickListener(mToolBarClickListener);
		moreButton.setOnClickListener(mToolBarClickListener);

		// The pager shows the shared data list plus censusView; the page-change listener keeps the
		// page count as it is now and never sees later changes.
		mExamPagerAdapter = new TKExamPagerAdapter(this, TKUtil.getDataList(), censusView);
		mExamPagerChangeListener = new ExamPagerChangeListener(mExamPagerAdapter.getCount());
		examPager.setAdapter(mExamPagerAdapter);
		examPager.setOnPageChangeListener(mExamPagerChangeListener);
		// With no questions, the draft and overview buttons are grayed and made unclickable.
		if (TKUtil.getDataList().size() > 0)
		{
			TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_toolbar_draft_icon);
			TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_toolbar_answers_icon);
			draftButton.setClickable(true);
			censusButton.setClickable(true);
		}
		else
		{
			TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_bar_draft_useless);
			TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_bar_answers_useless);
			draftButton.setClickable(false);
			censusButton.setClickable(false);
		}
		// Must run after timeTextView is found, since it writes the starting time into it.
		initCensusTime();
	}

	/**
	 * Registers for CENSUS_REFLESH broadcasts to refresh both overviews, then loads the stored
	 * settings and applies them to every view and question.
	 */
	protected void onStart()
	{
		super.onStart();
		IntentFilter censusFilter = new IntentFilter("CENSUS_REFLESH");
		// Paired with the unregister in onStop, so the receiver is only active while the activity
		// is started.
		registerReceiver(mCensusRefleshReceiver, censusFilter);
		getTkSetting();
		handleTextSizeChange(mTextSizeTag);
		handleStateChange(mState);
	}

	/**
	 * The clock runs only while the activity is in the foreground; onPause stops it and a later
	 * resume starts a new tick thread that carries on from the current examTime.
	 */
	protected void onResume()
	{
		super.onResume();
		startCensusTime();
	}

	/**
	 * Closes both popups, stops the clock and saves the colour and size settings, which onStart
	 * reads back.
	 */
	protected void onPause()
	{
		super.onPause();
		if (censusWindow != null && censusWindow.isShowing())
			censusWindow.dismiss();
		if (moreWindow != null && moreWindow.isShowing())
			moreWindow.dismiss();
		stopCensusTime();
		setTkSetting();
	}

	protected void onStop()
	{
		super.onStop();
		unregisterReceiver(mCensusRefleshReceiver);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (examPager != null)
			examPager.removeAllViews();
		// Work already queued still runs; the worker thread ends after it.
		mExecutor.shutdown();
	}

	/**
	 * Stores the upload handler in the static field read by UploadRunnable.
	 */
	public static void setmUpLoadAnswerInterface(TKUpLoadAnswerInterface upLoadAnswerInterface)
	{
		mUpLoadAnswerInterface = upLoadAnswerInterface;
	}

	/**
	 * Grays out and disables the draft and overview buttons on the last page and brings them back
	 * once when another page is chosen.
	 */
	private class ExamPagerChangeListener implements OnPageChangeListener
	{
		private int sum;
		private boolean isReset = false;

		public ExamPagerChangeListener(int sum)
		{
			this.sum = sum;
		}

		public void onPageScrollStateChanged(int position)
		{
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		/**
		 * isReset records that the buttons are already enabled, so moving between ordinary pages
		 * does not redraw them; for example with 10 pages, selecting page 9 disables them, and the
		 * next selection of any other page re-enables them once.
		 */
		public void onPageSelected(int position)
		{
			if (position == sum - 1)
			{
				if (mState == TKConstant.State.STATE_DAY)
				{
					TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_bar_draft_useless);
					TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_bar_answers_useless);
				}
				else
				{
					TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_bar_night_draft_useless);
					TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_bar_night_answers_useless);
				}
				draftButton.setClickable(false);
				censusButton.setClickable(false);
				// Cleared so that leaving the last page enables the buttons again.
				isReset = false;
			}
			else if (!isReset)
			{
				if (mState == TKConstant.State.STATE_DAY)
				{
					TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_toolbar_draft_icon);
					TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_toolbar_answers_icon);
				}
				else
				{
					TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_toolbar_draft_icon_night);
					TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_toolbar_answers_icon_night);
				}
				draftButton.setClickable(true);
				censusButton.setClickable(true);
				isReset = true;
			}
		}
	}

	/**
	 * 考试时间记录
	 */
	private long litmitTime = -1;
	/**
	 * examTime moves by one after each one-second sleep, so it counts elapsed seconds when
	 * ascending and remaining seconds when descending; litmitTime of -1 means no limit.
	 */
	private long examTime = 0;
	private volatile boolean isStartCensusTime;
	private Thread censusThread;
	private boolean isAscending = true;

	/**
	 * Reads the limit and the direction from the intent and sets the start value: ascending starts
	 * at 0 and descending at the limit, for example a limit of 1800 counting down starts the
	 * display at 1800.
	 */
	private void initCensusTime()
	{
		litmitTime = getIntent().getLongExtra("litmitTime", -1);
		isAscending = getIntent().getBooleanExtra("isAscending", true);
		if (!isAscending && litmitTime == -1)
			isAscending = true; // if time is -1,must be ascending
		if (isAscending)
			examTime = 0L;
		else
			examTime = litmitTime;
		timeTextView.setText(TKCommonUtil.handlerTimeFormat(examTime));
	}

	/**
	 * Starts a tick thread only when none is running, so a second call while the clock runs does
	 * nothing.
	 */
	private void startCensusTime()
	{
		if (!isStartCensusTime)
		{
			isStartCensusTime = true;
			// The tick thread and the UI thread share examTime and isStartCensusTime. A stop clears
			// isStartCensusTime and interrupts the one-second sleep, so after a pause and resume
			// within one second only the new thread ticks.
			censusThread = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						while (isStartCensusTime)
						{
							// An interrupt from stopCensusTime wakes this sleep with an
							// InterruptedException, which the outer catch logs, so a stopped run
							// never reaches the upload check below.
							Thread.sleep(1000);
							// The counter is changed before the limit test, so the loop ends one
							// step past the limit: with an ascending limit of 60 it ends at 61,
							// with a descending start of 60 it ends at -1.
							if (isAscending)
								examTime++;
							else
								examTime--;
							TKHandler.sendEmptyMessage(UPDATE_TIME);
							/**
							 * 考试到规定时间自动上传答案
							 */
							if (litmitTime != -1 && ((isAscending && examTime > litmitTime)
									|| (!isAscending && examTime < 0)))
								break;
						}
						// Reached only when the limit ended the loop. With an ascending limit of
						// 60, examTime is 61 and the upload starts; a descending limit of 0 ends
						// at -1 but does not upload, because litmitTime must be above 0.
						isStartCensusTime = false;
						if ((isAscending && litmitTime > 0 && examTime >= litmitTime)
								|| (!isAscending && litmitTime > 0 && examTime <= 0))
							uploadAnsers();
					}
					catch (Exception e)
					{
						Log.v("census time error", e.toString());
					}
				}
			});
			censusThread.start();
		}
	}

	/**
	 * Clears the flag so the loop and the handler both stop, interrupts the sleep, and drops any
	 * queued tick so a stale time is not drawn.
	 */
	private void stopCensusTime()
	{
		if (isStartCensusTime)
		{
			isStartCensusTime = false;
			censusThread.interrupt();
			TKHandler.removeMessages(UPDATE_TIME);
		}
	}

	/**
	 * 设置
	 */
	private int mTextSizeTag = TKConstant.TextSize.TEXTSIZE_LOW;

	/**
	 * Turns a size tag into a dimension and gives it to every question in the list; an unknown tag
	 * falls back to the low size.
	 */
	private void handleTextSizeChange(int sizeTag)
	{
		float size = 0.0f;
		switch (sizeTag)
		{
			case TKConstant.TextSize.TEXTSIZE_LOW:
				size = mResources.getDimension(R.dimen.tk_low_font_size);
				break;
			case TKConstant.TextSize.TEXTSIZE_MEDIUM:
				size = mResources.getDimension(R.dimen.tk_medium_font_size);
				break;
			case TKConstant.TextSize.TEXTSIZE_HEIGHT:
				size = mResources.getDimension(R.dimen.tk_height_font_size);
				break;
			default:
				size = mResources.getDimension(R.dimen.tk_low_font_size);
				break;
		}
		for (TKQuestionInterface itemQuestion : TKUtil.getDataList())
			if (itemQuestion != null)
				itemQuestion.setExamTextSize(size);
	}

	/**
	 * Day or night state; its field default is day until onStart replaces it with the stored
	 * value.
	 */
	private int mState = TKConstant.State.STATE_DAY;

	@SuppressWarnings("deprecation")
	private void handleStateChange(int stateChange)
	{
		if (stateChange == TKConstant.State.STATE_DAY)
		{
			TKCommonUtil.resetBackgroundColor(toolbar, mResources.getColor(R.color.tk_toolbar_day_bg_color));
			TKCommonUtil.resetBackgroundDrawable(backButton, R.drawable.tk_toolbar_back_icon);
			TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_toolbar_draft_icon);
			TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_toolbar_answers_icon);
			TKCommonUtil.resetBackgroundDrawable(moreButton, R.drawable.tk_toolbar_more_icon);
			timeTextView.setTextColor(mResources.getColor(R.color.tk_time_day_font_color));
			TKCommonUtil.resetBackgroundDrawable(stateSunView, R.drawable.tk_state_selected_icon);
			TKCommonUtil.resetBackgroundDrawable(stateNightView, new ColorDrawable(Color.TRANSPARENT));
			TKCommonUtil.resetBackgroundDrawable(stateBtnContrain, R.drawable.tk_state_bar_bg);
			TKCommonUtil.resetBackgroundDrawable(stateSunIcon, R.drawable.tk_bar_display_sun);
			TKCommonUtil.resetBackgroundDrawable(stateNightIcon, R.drawable.tk_bar_display_moon);
			TKCommonUtil.resetBackgroundColor(moreView, mResources.getColor(R.color.tk_toolbar_day_bg_color));
			TKCommonUtil.resetBackgroundColor(moreDivider0, mResources.getColor(R.color.tk_menu_bar_divider_color));
			TKCommonUtil.resetBackgroundColor(moreDivider1, mResources.getColor(R.color.tk_menu_bar_divider_color));
			TKCommonUtil.resetBackgroundColor(moreDivider2, mResources.getColor(R.color.tk_menu_bar_divider_color));
			TKCommonUtil.resetBackgroundDrawable(proDialogView, R.drawable.tk_dialog_day_bg);
			proDescriptionTextView.setTextColor(mResources.getColor(R.color.tk_dialog_day_font_color));
			// Marks the current text-size entry as selected and the other two as unselected; an
			// unknown tag marks the low entry.
			switch (mTextSizeTag)
			{
				case TKConstant.TextSize.TEXTSIZE_LOW:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_selected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					break;
				case TKConstant.TextSize.TEXTSIZE_MEDIUM:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_selected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					break;
				case TKConstant.TextSize.TEXTSIZE_HEIGHT:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_selected_color));
					break;
				default:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_selected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					break;
			}
			// The collect icon follows the current question only when the page index falls inside
			// the data list and the question is not null; otherwise it keeps its old drawable.
			int questionIndex = examPager.getCurrentItem();
			if (questionIndex >= 0 && questionIndex < TKUtil.getDataList().size())
			{
				TKQuestionInterface iQuestion = TKUtil.getDataList().get(questionIndex);
				if (iQuestion != null)
				{
					if (iQuestion.isCollectExam(TKExamActivity.this))
					{
						TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed);
					}
					else
					{
						TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn);
					}
				}
			}
			collectTextView.setTextColor(mResources.getColor(R.color.tk_time_day_font_color));
			TKCommonUtil.resetBackgroundColor(censusWindowView, mResources.getColor(R.color.tk_day_bg_color));
			TKCommonUtil.resetBackgroundColor(censusWindowTitleBar,
					mResources.getColor(R.color.tk_toolbar_day_bg_color));
			TKCommonUtil.resetBackgroundDrawable(censusWindowPaperTitleBar, R.drawable.tk_index_bar_day_bg);
			TKCommonUtil.resetBackgroundDrawable(censusWindowBackButton, R.drawable.tk_toolbar_close_icon);
			TKCommonUtil.resetBackgroundDrawable(censusWindowSubmitButton, R.drawable.tk_submit_btn_bg);
			censusWindowTitleTextView.setTextColor(Color.WHITE);
			censusWindowSubmitButton.setTextColor(Color.WHITE);
			censusWindowPaperTitleTextView.setTextColor(mResources.getColor(R.color.tk_day_font_color));
			// The adapters receive the field mState rather than the argument, which is the same
			// value on every call in this file.
			mExamCensusWindowAdapter.setState(mState);
			TKCommonUtil.resetBackgroundColor(censusView, mResources.getColor(R.color.tk_day_bg_color));
			TKCommonUtil.resetBackgroundDrawable(censusPaperTitleBar, R.drawable.tk_index_bar_day_bg);
			TKCommonUtil.resetBackgroundDrawable(censusSubmitButton, R.drawable.tk_submit_btn_bg);
			censusSubmitButton.setTextColor(Color.WHITE);
			censusPaperTitleTextView.setTextColor(mResources.getColor(R.color.tk_day_font_color));
			mExamCensusAdapter.setState(mState);
		}
		else
		{
			TKCommonUtil.resetBackgroundColor(toolbar, mResources.getColor(R.color.tk_toolbar_night_bg_color));
			TKCommonUtil.resetBackgroundDrawable(backButton, R.drawable.tk_toolbar_back_icon_night);
			TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_toolbar_draft_icon_night);
			TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_toolbar_answers_icon_night);
			TKCommonUtil.resetBackgroundDrawable(moreButton, R.drawable.tk_toolbar_more_icon_night);
			timeTextView.setTextColor(mResources.getColor(R.color.tk_time_night_font_color));
			TKCommonUtil.resetBackgroundDrawable(stateSunView, new ColorDrawable(Color.TRANSPARENT));
			TKCommonUtil.resetBackgroundDrawable(stateNightView, R.drawable.tk_state_selected_icon_night);
			TKCommonUtil.resetBackgroundDrawable(stateBtnContrain, R.drawable.tk_state_bar_bg_night);
			TKCommonUtil.resetBackgroundDrawable(stateSunIcon, R.drawable.tk_bar_night_display_sun);
			TKCommonUtil.resetBackgroundDrawable(stateNightIcon, R.drawable.tk_bar_night_display_moon);
			TKCommonUtil.resetBackgroundColor(moreView, mResources.getColor(R.color.tk_toolbar_night_bg_color));
			TKCommonUtil.resetBackgroundColor(moreDivider0,
					mResources.getColor(R.color.tk_menu_bar_night_divider_color));
			TKCommonUtil.resetBackgroundColor(moreDivider1,
					mResources.getColor(R.color.tk_menu_bar_night_divider_color));
			TKCommonUtil.resetBackgroundColor(moreDivider2,
					mResources.getColor(R.color.tk_menu_bar_night_divider_color));
			TKCommonUtil.resetBackgroundDrawable(proDialogView, R.drawable.tk_dialog_night_bg);
			proDescriptionTextView.setTextColor(mResources.getColor(R.color.tk_dialog_night_font_color));
			switch (mTextSizeTag)
			{
				case TKConstant.TextSize.TEXTSIZE_LOW:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					break;
				case TKConstant.TextSize.TEXTSIZE_MEDIUM:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					break;
				case TKConstant.TextSize.TEXTSIZE_HEIGHT:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
					break;
				default:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					break;
			}
			int questionIndex = examPager.getCurrentItem();
			if (questionIndex >= 0 && questionIndex < TKUtil.getDataList().size())
			{
				TKQuestionInterface iQuestion = TKUtil.getDataList().get(questionIndex);
				if (iQuestion != null)
				{
					if (iQuestion.isCollectExam(TKExamActivity.this))
					{
						TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed_night);
					}
					else
					{
						TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_night);
					}
				}
			}
			collectTextView.setTextColor(mResources.getColor(R.color.tk_time_night_font_color));
			TKCommonUtil.resetBackgroundColor(censusWindowView, mResources.getColor(R.color.tk_night_bg_color));
			TKCommonUtil.resetBackgroundColor(censusWindowTitleBar,
					mResources.getColor(R.color.tk_toolbar_night_bg_color));
			TKCommonUtil.resetBackgroundDrawable(censusWindowPaperTitleBar, R.drawable.tk_index_bar_night_bg);
			TKCommonUtil.resetBackgroundDrawable(censusWindowBackButton, R.drawable.tk_toolbar_close_icon_night);
			TKCommonUtil.resetBackgroundDrawable(censusWindowSubmitButton, R.drawable.tk_submit_btn_bg_night);
			censusWindowTitleTextView.setTextColor(mResources.getColor(R.color.tk_night_font_color));
			censusWindowSubmitButton.setTextColor(mResources.getColor(R.color.tk_night_font_color));
			censusWindowPaperTitleTextView.setTextColor(mResources.getColor(R.color.tk_night_font_color));
			mExamCensusWindowAdapter.setState(mState);
			TKCommonUtil.resetBackgroundColor(censusView, mResources.getColor(R.color.tk_night_bg_color));
			TKCommonUtil.resetBackgroundDrawable(censusPaperTitleBar, R.drawable.tk_index_bar_night_bg);
			TKCommonUtil.resetBackgroundDrawable(censusSubmitButton, R.drawable.tk_submit_btn_bg_night);
			censusSubmitButton.setTextColor(mResources.getColor(R.color.tk_night_font_color));
			censusPaperTitleTextView.setTextColor(mResources.getColor(R.color.tk_night_font_color));
			mExamCensusAdapter.setState(mState);
		}
		// Pushes the state to every question, including ones whose pages are not on screen.
		for (TKQuestionInterface itemQuestion : TKUtil.getDataList())
			if (itemQuestion != null)
				itemQuestion.setExamState(this, mState);
	}

	/**
	 * Reads state and size tag from the private preference file, falling back to day and low.
	 */
	private void getTkSetting()
	{
		SharedPreferences mSharedPreferences = this.getSharedPreferences("tiku", Context.MODE_PRIVATE);
		mState = mSharedPreferences.getInt("state", TKConstant.State.STATE_DAY);
		mTextSizeTag = mSharedPreferences.getInt("sizetag", TKConstant.TextSize.TEXTSIZE_LOW);
	}

	/**
	 * Writes both settings with commit, which saves them before returning.
	 */
	private void setTkSetting()
	{
		SharedPreferences mSharedPreferences = this.getSharedPreferences("tiku", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt("state", mState);
		mEditor.putInt("sizetag", mTextSizeTag);
		mEditor.commit();
	}

	/**
	 * Set on the first upload request and never cleared, so answers are uploaded at most once per
	 * activity instance.
	 */
	private boolean isUploadAnswer;

	/**
	 * Called from the tick thread when time runs out or from either submit button; it stops the
	 * clock and queues the upload on the executor.
	 */
	private void uploadAnsers()
	{
		if (!isUploadAnswer)
		{
			isUploadAnswer = true;
			stopCensusTime();
			mExecutor.execute(mUploadRunnable);
		}
	}

	/**
	 * listener for tool bar
	 */
	private class ToolBarClickListener implements OnClickListener
	{
		/**
		 * Handles the four toolbar buttons and the submit button of the embedded overview, told
		 * apart by view id.
		 */
		public void onClick(View clickView)
		{
			int clickId = clickView.getId();
			if (clickId == R.id.tk_toolbar_back_btn)
			{
				if (censusWindow.isShowing())
					censusWindow.dismiss();
				// Back first closes the overview popup and any open draft window of the current
				// question, then stops the clock and queues caching, which finishes the activity.
				int position = examPager.getCurrentItem();
				if (position >= 0 && position < TKUtil.getDataList().size())
				{
					TKQuestionInterface itemQuestion = TKUtil.getDataList().get(position);
					if (itemQuestion != null && itemQuestion.isDraftShowing())
						itemQuestion.dismissDraftWindow();
				}
				stopCensusTime();
				mExecutor.execute(mCacheDataRunnable);
			}
			else if (clickId == R.id.tk_toolbar_draft_btn)
			{
				int position = examPager.getCurrentItem();
				// Shows the current question's draft window at the bottom of the main container in
				// the current colour state.
				if (position >= 0 && position < TKUtil.getDataList().size())
					TKUtil.getDataList().get(position).showDraftWindow(TKExamActivity.this, mState, mainContrain,
							Gravity.BOTTOM, 0, 0);
			}
			else if (clickId == R.id.tk_toolbar_answers_btn)
			{
				// The popup takes the container's measured size on each press; a press while it is
				// shown closes it instead.
				censusWindow.setWidth(mainContrain.getMeasuredWidth());
				censusWindow.setHeight(mainContrain.getMeasuredHeight());
				if (!censusWindow.isShowing())
					censusWindow.showAtLocation(mainContrain, Gravity.BOTTOM, 0, 0);
				else
					censusWindow.dismiss();
			}
			else if (clickId == R.id.tk_toolbar_more_btn)
			{
				// The collect entry and its divider are shown only when the current page maps to a
				// non-null question in the list; otherwise both are hidden.
				int questionIndex = examPager.getCurrentItem();
				if (questionIndex < TKUtil.getDataList().size())
				{
					TKQuestionInterface iQuestion = TKUtil.getDataList().get(questionIndex);
					if (iQuestion != null)
					{
						moreDivider0.setVisibility(View.VISIBLE);
						collectButton.setVisibility(View.VISIBLE);
						if (iQuestion.isCollectExam(TKExamActivity.this))
						{
							if (mState == TKConstant.State.STATE_DAY)
							{
								TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed);
							}
							else
							{
								TKCommonUtil.resetBackgroundDrawable(collectIcon,
										R.drawable.tk_collect_btn_pressed_night);
							}
							collectTextView.setText(mResources.getString(R.string.tk_cancel_collect_hini));
						}
						else
						{
							if (mState == TKConstant.State.STATE_DAY)
							{
								TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn);
							}
							else
							{
								TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_night);
							}
							collectTextView.setText(mResources.getString(R.string.tk_collect_hini));
						}
					}
					else
					{
						moreDivider0.setVisibility(View.GONE);
						collectButton.setVisibility(View.GONE);
					}
				}
				else
				{
					moreDivider0.setVisibility(View.GONE);
					collectButton.setVisibility(View.GONE);
				}
				if (!moreWindow.isShowing())
				{
					// Measuring with 0 for both specs asks for the content's natural size; with a
					// 1080-pixel screen and a 400-pixel menu the x offset is 680, so the menu's
					// right edge meets the screen's.
					moreView.measure(0, 0);
					int viewWidth = moreView.getMeasuredWidth();
					int windowWidth = mDisplay.widthPixels;
					moreWindow.showAsDropDown(findViewById(R.id.tk_toolbar), windowWidth - viewWidth, 0);
				}
			}
			else if (clickId == R.id.tk_census_submit_btn)
			{
				uploadAnsers();
			}
		}
	}

	/**
	 * Saves every answer with a progress dialog when caching is on, and in every case ends by
	 * finishing the activity on the handler's thread.
	 */
	private class CacheDataRunnable implements Runnable
	{
		public void run()
		{
			try
			{
				if (isCacheData)
				{
					TKHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
					// The dialog is requested before the one-second pause, so it can appear before
					// the caching work starts.
					Thread.sleep(1000);
					for (TKQuestionInterface questionItem : TKUtil.getDataList())
						if (questionItem != null)
							questionItem.cacheAnswer(TKExamActivity.this);
					// Dropping a still-queued show message keeps the dialog from opening after the
					// dismiss below has run.
					TKHandler.removeMessages(SHOW_PROGRESS_DIALOG);
					TKHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				}
			}
			catch (Exception e)
			{
				Log.v("tiku cache error", e.toString());
			}
			finally
			{
				// Runs whether caching succeeded, threw, or was turned off, so the activity always
				// closes.
				TKHandler.post(new Runnable()
				{
					public void run()
					{
						finish();
					}
				});
			}
		}
	}

	/**
	 * Caches answers, adds wrong or unanswered questions to the error collection, hands the list
	 * to the upload interface on this worker thread, and then leaves the screen.
	 */
	private class UploadRunnable implements Runnable
	{
		public void run()
		{
			try
			{
				// With caching off and no upload interface, nothing is done and the finally block
				// only closes the screen.
				if (isCacheData || mUpLoadAnswerInterface != null)
				{
					TKHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
					Thread.sleep(500);
					if (isCacheData)
					{
						for (TKQuestionInterface questionItem : TKUtil.getDataList())
							if (questionItem != null)
							{
								questionItem.cacheAnswer(TKExamActivity.this);
								// A question is added to the error collection only when its answer
								// is wrong or missing and it is not already there.
								if ((questionItem.getAnswerState() == TKConstant.AnswerState.ANSWERSTATE_WRONG
										|| questionItem.getAnswerState() == TKConstant.AnswerState.ANSWERSTATE_NOANSWER)
										&& !questionItem.isCollectError(TKExamActivity.this))
								{
									questionItem.collectError(TKExamActivity.this);
								}
							}

					}
					if (mUpLoadAnswerInterface != null)
					{
						// The interface's boolean result picks a success or failure toast; it runs
						// on the executor thread, not the UI thread.
						TKHandler.sendEmptyMessage(mUpLoadAnswerInterface.uploadAnswer(TKUtil.getDataList()) ? UPLOAD_SUCCESS : UPLOAD_FALSE);
					}
					TKHandler.removeMessages(SHOW_PROGRESS_DIALOG);
					TKHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				}
			}
			catch (Exception e)
			{
				Log.v("tiku upload error", e.toString());
				// On any exception the dialog is closed and a failure toast shown before the
				// screen is left.
				TKHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				TKHandler.sendEmptyMessage(UPLOAD_FALSE);
			}
			finally
			{
				TKHandler.post(new Runnable()
				{
					public void run()
					{
						// isUseResolution decides whether the marking screen opens before this one
						// closes.
						if (isUseResolution)
						{
							Intent markIntent = new Intent(TKExamActivity.this, TKMarkActivity.class);
							startActivity(markIntent);
							TKExamActivity.this.finish();
						}
						else
							finish();
					}
				});
			}
		}
	}

	/**
	 * census adapter click listener
	 */
	private class ExamCensusClickListener implements CensusClickListener
	{
		/**
		 * The overview numbers questions from 1, so item 1 selects page 0; the page changes
		 * without scrolling animation, and numbers outside the list are ignored.
		 */
		public void onItemClick(int censusIndex)
		{
			int pageIndex = censusIndex - 1;
			if (pageIndex >= 0 && pageIndex < TKUtil.getDataList().size())
				examPager.setCurrentItem(pageIndex, false);
		}
	}

	/**
	 * listener for census window
	 */
	private class CensusWindowClickListener implements View.OnClickListener
	{
		/**
		 * Handles the close and submit buttons of the overview popup.
		 */
		public void onClick(View clickView)
		{
			int clickId = clickView.getId();
			if (clickId == R.id.tk_censuswindow_close_btn)
			{
				if (censusWindow.isShowing())
					censusWindow.dismiss();
			}
			else if (clickId == R.id.tk_censuswindow_submit_btn)
			{
				uploadAnsers();
			}
		}
	}

	/**
	 * census adapter click listener
	 */
	private class ExamCensusWindowClickListener implements CensusClickListener
	{
		/**
		 * Same 1-based jump as the embedded overview, then closes the popup even when the number
		 * is out of range.
		 */
		public void onItemClick(int censusIndex)
		{
			int pageIndex = censusIndex - 1;
			if (pageIndex >= 0 && pageIndex < TKUtil.getDataList().size())
				examPager.setCurrentItem(pageIndex, false);
			if (censusWindow.isShowing())
				censusWindow.dismiss();
		}
	}

	/**
	 * listener for more menu
	 */
	private class MoreClickListener implements View.OnClickListener
	{
		/**
		 * Toggles collection of the current question and updates the menu text, icon and a toast
		 * to match.
		 */
		public void onClick(View clickView)
		{
			if (clickView.getId() == R.id.tk_more_collect_button)
			{
				int questionIndex = examPager.getCurrentItem();
				if (questionIndex >= 0 && questionIndex < TKUtil.getDataList().size()
						&& TKUtil.getDataList().get(questionIndex) != null)
				{
					TKQuestionInterface iQuestion = TKUtil.getDataList().get(questionIndex);
					if (!iQuestion.isCollectExam(TKExamActivity.this))
					{
						iQuestion.collectExam(TKExamActivity.this);
						collectTextView.setText(mResources.getString(R.string.tk_cancel_collect_hini));
						if (mState == TKConstant.State.STATE_DAY)
						{
							TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed);
						}
						else
						{
							TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed_night);
						}
						Toast.makeText(TKExamActivity.this, mResources.getString(R.string.tk_collect_state_success),
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						// Removal can fail; the text and icon change only on success, and
						// otherwise a failure toast is shown.
						boolean delectState = iQuestion.cancelCollectExam(TKExamActivity.this);
						if (delectState)
						{
							collectTextView.setText(mResources.getString(R.string.tk_collect_hini));
							if (mState == TKConstant.State.STATE_DAY)
							{
								TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn);
							}
							else
							{
								TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_night);
							}
							Toast.makeText(TKExamActivity.this,
									mResources.getString(R.string.tk_cancel_collect_state_success), Toast.LENGTH_SHORT)
									.show();
						}
						else
						{
							Toast.makeText(TKExamActivity.this,
									mResources.getString(R.string.tk_cancel_collect_state_false), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
		}
	}

	/**
	 * size click listener
	 */
	private class SizeClickListener implements OnClickListener
	{
		/**
		 * Records the chosen size tag, highlights the clicked entry and applies the size to every
		 * question; an unknown id falls back to the low size.
		 */
		public void onClick(View clickView)
		{
			float textSize;
			int clickId = clickView.getId();
			if (clickId == R.id.tk_state_low_textview)
			{
				mTextSizeTag = TKConstant.TextSize.TEXTSIZE_LOW;
				textSize = mResources.getDimension(R.dimen.tk_low_font_size);
			}
			else if (clickId == R.id.tk_state_medium_textview)
			{
				mTextSizeTag = TKConstant.TextSize.TEXTSIZE_MEDIUM;
				textSize = mResources.getDimension(R.dimen.tk_medium_font_size);
			}
			else if (clickId == R.id.tk_state_height_textview)
			{
				mTextSizeTag = TKConstant.TextSize.TEXTSIZE_HEIGHT;
				textSize = mResources.getDimension(R.dimen.tk_height_font_size);
			}
			else
			{
				mTextSizeTag = TKConstant.TextSize.TEXTSIZE_LOW;
				textSize = mResources.getDimension(R.dimen.tk_low_font_size);
			}
			// Walks the clicked entry's siblings so the clicked TextView gets the selected colour
			// and every other TextView the unselected one, in the current state's palette.
			ViewGroup viewContrain = (ViewGroup)clickView.getParent();
			View itemView;
			for (int i = 0; i < viewContrain.getChildCount(); i++)
			{
				itemView = viewContrain.getChildAt(i);
				if (itemView instanceof TextView)
				{
					if (itemView.getId() == clickId)
					{
						if (mState == TKConstant.State.STATE_NIGHT)
						{
							((TextView)itemView)
									.setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
						}
						else
						{
							((TextView)itemView).setTextColor(
									mResources.getColor(R.color.tk_fontsize_selected_color));
						}
					}
					else
					{
						if (mState == TKConstant.State.STATE_NIGHT)
						{
							((TextView)itemView)
									.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
						}
						else
						{
							((TextView)itemView).setTextColor(
									mResources.getColor(R.color.tk_fontsize_unselected_color));
						}
					}
				}
			}
			// The new tag is saved only in onPause, through setTkSetting.
			for (TKQuestionInterface itemQuestion : TKUtil.getDataList())
				if (itemQuestion != null)
					itemQuestion.setExamTextSize(textSize);
		}
	}

	/**
	 * listener for day/night state change
	 */
	private class StateClickListener implements OnClickListener
	{
		/**
		 * Recolours only when the state actually changes, so pressing the current state does
		 * nothing.
		 */
		public void onClick(View clickView)
		{
			int clickId = clickView.getId();
			if (clickId == R.id.tk_more_state_day_button)
			{
				if (mState != TKConstant.State.STATE_DAY)
				{
					mState = TKConstant.State.STATE_DAY;
					handleStateChange(mState);
				}
			}
			else if (clickId == R.id.tk_more_state_night_button)
			{
				if (mState != TKConstant.State.STATE_NIGHT)
				{
					mState = TKConstant.State.STATE_NIGHT;
					handleStateChange(mState);
				}
			}
		}
	}

	/**
	 * listener for proDialog shown
	 */
	private class ProDialogShowlistener implements OnShowListener
	{
		/**
		 * Starts the spinning icon animation each time the dialog appears.
		 */
		public void onShow(DialogInterface dialog)
		{
			proIconView.startAnimation(progressAnimation);
		}
	}

	/**
	 * listener for proDialog dismissed
	 */
	private class ProDialogDismissListener implements OnDismissListener
	{
		/**
		 * Stops the icon animation when the dialog closes.
		 */
		public void onDismiss(DialogInterface dialog)
		{
			proIconView.clearAnimation();
		}
	}

	private class CensusRefleshReceiver extends BroadcastReceiver
	{
		/**
		 * Redraws both overview grids so answered marks follow the questions.
		 */
		public void onReceive(Context context, Intent intent)
		{
			mExamCensusAdapter.notifyDataSetChanged();
			mExamCensusWindowAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * These fields are set when the activity object is built, before onCreate, so onCreate can
	 * hand them out.
	 */
	private CensusRefleshReceiver mCensusRefleshReceiver = new CensusRefleshReceiver();
	private MoreClickListener mMoreClickListener = new MoreClickListener();
	private SizeClickListener mSizeClickListener = new SizeClickListener();
	private StateClickListener mStateClickListener = new StateClickListener();
	private CensusWindowClickListener mCensusWindowClickListener = new CensusWindowClickListener();
	private ToolBarClickListener mToolBarClickListener = new ToolBarClickListener();
	private ExamCensusClickListener mExamCensusClickListener = new ExamCensusClickListener();
	private ExamCensusWindowClickListener mExamCensusWindowClickListener = new ExamCensusWindowClickListener();
	private ProDialogShowlistener mProDialogShowlistener = new ProDialogShowlistener();
	private ProDialogDismissListener mProDialogDismissListener = new ProDialogDismissListener();
	private UploadRunnable mUploadRunnable = new UploadRunnable();
	private CacheDataRunnable mCacheDataRunnable = new CacheDataRunnable();

	/**
	 * Filled in onCreate from the default display.
	 */
	private DisplayMetrics mDisplay = new DisplayMetrics();
	/**
	 * One worker thread, so caching and uploading run one at a time in the order queued and never
	 * overlap.
	 */
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Created with the no-argument constructor, so it uses the looper of the thread that builds
	 * the activity and every message is handled there.
	 */
	private Handler TKHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DATA_NULL:
					finish();
					break;
				// Ticks that arrive after a stop are ignored. The shown value is clamped to the
				// limit: an ascending 61 against a limit of 60 is set back to 60, and a descending
				// -1 to 0.
				case UPDATE_TIME:
					if (isStartCensusTime)
					{
						if (isAscending && litmitTime > 0 && examTime > litmitTime)
							examTime = litmitTime;
						else if (!isAscending && examTime < 0)
							examTime = 0;
						timeTextView.setText(TKCommonUtil.handlerTimeFormat(examTime));
					}
					break;
				// Showing and dismissing check the current state, so repeated messages do nothing.
				case SHOW_PROGRESS_DIALOG:
					if (proDialog != null && !proDialog.isShowing())
						proDialog.show();
					break;
				case DISMISS_PROGRESS_DIALOG:
					if (proDialog != null && proDialog.isShowing())
						proDialog.dismiss();
					break;
				case UPLOAD_SUCCESS:
					Toast.makeText(TKExamActivity.this,
							TKExamActivity.this.getResources().getString(R.string.tk_upload_success), Toast.LENGTH_SHORT)
							.show();
					break;
				case UPLOAD_FALSE:
					Toast.makeText(TKExamActivity.this,
							TKExamActivity.this.getResources().getString(R.string.tk_upload_false), Toast.LENGTH_SHORT)
							.show();
					break;
			}
		}
	};

	/**
	 * Back closes, in order, the overview popup, then the current question's draft window; only
	 * when neither is open does it stop the clock and cache before leaving.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (censusWindow.isShowing())
			{
				censusWindow.dismiss();
				return true;
			}
			int position = examPager.getCurrentItem();
			if (position >= 0 && position < TKUtil.getDataList().size())
			{
				TKQuestionInterface itemQuestion = TKUtil.getDataList().get(position);
				if (itemQuestion != null && itemQuestion.isDraftShowing())
				{
					itemQuestion.dismissDraftWindow();
					return true;
				}
			}
			stopCensusTime();
			mExecutor.execute(mCacheDataRunnable);
			// The key is consumed: CacheDataRunnable finishes the activity once caching is done.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
