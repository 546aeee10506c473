/*
 * Runs a timed exam screen. A ViewPager pages through the question list held by TKUtil, and its
 * adapter also receives a picture-answer view and an answer-sheet view. The toolbar, settings
 * drop-down, answer-sheet popup and progress dialog are all built once in onCreate. A background
 * thread counts seconds up or down and posts ticks to TKHandler, which also takes progress,
 * upload-result and finish messages from work run on a single-thread executor. Day/night mode and
 * text size are read from preferences in onStart, pushed to every question and view, and saved
 * again in onPause. Leaving caches answers if enabled; submitting or reaching the time limit also
 * records wrong answers and uploads through a statically set interface, and both paths end in
 * finishSelf.
 */
package com.aldevik.tikulibrary.tiku.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.adapter.TKExamCensusAdapter;
import com.aldevik.tikulibrary.tiku.adapter.TKExamPagerAdapter;
import com.aldevik.tikulibrary.tiku.adapter.TKExamPictureGridAdapter;
import com.aldevik.tikulibrary.tiku.constant.TKConstant;
import com.aldevik.tikulibrary.tiku.entity.TKBestGridColumnModel;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.interfaces.TKUpLoadAnswerInterface;
import com.aldevik.tikulibrary.tiku.util.GetPathFromUri4kitkat;
import com.aldevik.tikulibrary.tiku.util.TKBestGridColumnUtil;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;
import com.aldevik.tikulibrary.tiku.util.TKUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * 闯关模式activity
 *
 */

public class TKExamActivity extends Activity {
	
	/**
	 * Extra keys of the result Intent built in finishSelf: a boolean for whether uploadState is
	 * positive, an int array of per-question answer states, and a String array of picture paths.
	 */
	public static final String TK_EXAM_UPLOAD_RESULT="tk_upload_result";
	public static final String TK_EXAM_JUDGMENT_RESULT="tk_judgment";
	public static final String TK_EXAM_PICTURES_RESULT="tk_pictures";
	
	/**
	 * Static, so it is shared by every instance of this activity and outlives any one of them; it
	 * must be set through setmUpLoadAnswerInterface before an upload runs, otherwise
	 * UploadRunnable skips the upload and uploadState keeps its failure value.
	 */
	private static TKUpLoadAnswerInterface mUpLoadAnswerInterface;
	
	private Resources mResources;
	private LayoutInflater mInflater;
	private ViewPager examPager;

	/**
	 * Message codes handled by TKHandler. The same switch also handles the TKConstant upload-state
	 * codes, and Java rejects duplicate case labels, so none of those constants can share a value
	 * with these six.
	 */
	private final int DATA_NULL=0;
	private final int UPDATE_TIME=1;
	private final int SHOW_PROGRESS_DIALOG=2;
	private final int DISMISS_PROGRESS_DIALOG=3;
	private final int FINISH_TAG=4;
	private final int RESOLUTION_TAG=5;

	
	/**
	 * Written by the UI thread in start/stop and read by the timer thread's loop, hence volatile:
	 * clearing it lets the loop end at its next check.
	 */
	private volatile boolean isStartCensusTime;
	private Thread censusThread;
	/**
	 * -1 means no time limit; initCensusTime loads it from the intent. examTime holds seconds,
	 * counting up from 0 when isAscending and down from litmitTime otherwise.
	 */
	private long litmitTime = -1;
	private long examTime = 0;
	private boolean isAscending = true;
	
	/**
	 * Defaults only; getTkSetting overwrites both in onStart from preferences before they are
	 * applied.
	 */
	private int mState=TKConstant.State.STATE_DAY;
	private int mTextSizeTag=TKConstant.TextSize.TEXTSIZE_LOW;
	
	//屏幕信息
	private DisplayMetrics mDisplay=new DisplayMetrics();
	
	//线程池
	private ExecutorService mExecutor=Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature has to come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tk_exam_layout);
		
		mResources=getResources();
		
		//布局
		mInflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(mDisplay);
		
		//是否能够显示图片选择器
		isUsePicturePicker=this.getIntent().getBooleanExtra("isUsePicturePicker", true);
		
		//是否能够用于更正
		isUseResolution=this.getIntent().getBooleanExtra("isUseResolution", false);
		
		//是否能够记录缓存
		isRecordCacheData=this.getIntent().getBooleanExtra("isCacheData", true);
		
		//是否能够上传
		uploadAble=this.getIntent().getBooleanExtra("isUploadAble", true);
		
		// When TKUtil reports unusable data, a toast is shown and DATA_NULL is posted for 3
		// seconds later, which calls finishSelf. The rest of onCreate still runs and builds the
		// screen in the meantime.
		if(!TKUtil.checkData()) {
			Toast.makeText(this, getResources().getString(R.string.tk_data_useless), Toast.LENGTH_SHORT).show();
			TKHandler.sendEmptyMessageDelayed(DATA_NULL, 3000);
		}

		//校对答案界面
		censusView=mInflater.inflate(R.layout.tk_exam_census_layout, null);
		
		censusPaperTitleBar=censusView.findViewById(R.id.tk_census_papertile_bar);
		censusPaperTitleTextView=(TextView)censusView.findViewById(R.id.tk_census_title_textview);
		censusGridView=(GridView)censusView.findViewById(R.id.tk_census_gridview);

		censusSubmitButton=(Button)censusView.findViewById(R.id.tk_census_submit_btn);
		
		//隐藏提交的按钮
		if(!uploadAble&&censusSubmitButton.getVisibility()==View.VISIBLE)
			censusSubmitButton.setVisibility(View.GONE);
						
		// Built with the default mState; the mode loaded later in onStart reaches it when
		// handleStateChange calls setState.
		mExamCensusAdapter=new TKExamCensusAdapter(this,mState);		
		mExamCensusAdapter.setCensusClickListener(mExamCensusClickListener);
		
		// A null paper title is shown as empty text; the answer-sheet popup below does the same.
		censusPaperTitleTextView.setText(TKUtil.getPaperTitle()==null?"":TKUtil.getPaperTitle());
		
		censusGridView.setSelector(new ColorDrawable(0x00000000));
		censusGridView.setAdapter(mExamCensusAdapter);
		
		
		// The embedded answer sheet's submit button shares the toolbar listener, which routes the
		// tk_census_submit_btn id to uploadAnsers.
		censusSubmitButton.setOnClickListener(mToolBarClickListener);
		
		// pickView, its grid adapter and pickDialog exist only when the picture picker is enabled.
		// Later code checks them for null, and the pager adapter receives a null pickView
		// otherwise.
		if(isUsePicturePicker) {
			//图片问答界面
			pickView=mInflater.inflate(R.layout.tk_exam_picture_picker_layout, null);
			
			pickAddBtn=(Button)pickView.findViewById(R.id.tk_exam_picture_picker_add_btn);
			pickGridView=(GridView)pickView.findViewById(R.id.tk_exam_picture_picker_gridview);
			
			// Without upload rights only the add button is hidden; pictures already stored are
			// still listed in the grid.
			if(!uploadAble)
				pickAddBtn.setVisibility(View.GONE);
	
			//设置间距
			LayoutParams gp=(LayoutParams)pickGridView.getLayoutParams();
			// 15dp on every side; the left and right values are also fed to the column helper
			// below so the column count accounts for them.
			gp.leftMargin=TKCommonUtil.dip2px(this, 15);
			gp.topMargin=TKCommonUtil.dip2px(this, 15);
			gp.rightMargin=TKCommonUtil.dip2px(this, 15);
			gp.bottomMargin=TKCommonUtil.dip2px(this, 15);
			pickGridView.setLayoutParams(gp);
			
			//间距
			TKBestGridColumnModel columnModel=TKBestGridColumnUtil.getColumn(this, TKCommonUtil.dip2px(this, 120), 0, gp.leftMargin, gp.rightMargin);
			// Column count and spacing come from TKBestGridColumnUtil, given a 120dp item width
			// and the two side margins; the stretch mode then widens the columns to fill any
			// leftover width.
			pickGridView.setNumColumns(columnModel.getCount());
			pickGridView.setVerticalSpacing(columnModel.getSpace());
			pickGridView.setHorizontalSpacing(columnModel.getSpace());
			pickGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			pickGridView.setSelector(new ColorDrawable(0x00000000));
			
			mExamPictureGridAdapter=new TKExamPictureGridAdapter(this,uploadAble);
			//填入之前设置的图片数据
			if(TKUtil.getPictures()!=null) {
				// Restores paths kept in TKUtil, which the upload-success handler writes, skipping
				// null and empty entries.
				for(String pictureLink:TKUtil.getPictures()) {
					if(pictureLink!=null&&!TextUtils.isEmpty(pictureLink))
						mExamPictureGridAdapter.add(pictureLink);
				}
			}
			pickGridView.setAdapter(mExamPictureGridAdapter);
			
			
			//对话框
			pickDialogView=LayoutInflater.from(this).inflate(R.layout.tk_picture_picker_image_source_dialog_layout, null);
			pickDialogCameraBtn=pickDialogView.findViewById(R.id.tk_picture_picker_image_source_dialog_camera_btn);
			pickDialogAblumBtn=pickDialogView.findViewById(R.id.tk_picture_picker_image_source_dialog_ablum_btn);
			
			// Lets the user choose camera or album; it closes on an outside tap and has a
			// transparent window background.
			pickDialog=new Dialog(this,R.style.basic_dialog_style);
			pickDialog.setContentView(pickDialogView);
			pickDialog.setCanceledOnTouchOutside(true);
			pickDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));		
			
			// A single listener serves the add button and both dialog buttons, telling them apart
			// by view id.
			pickGridView.setOnItemClickListener(mPicturePickerGridItemCLickListener);
			pickAddBtn.setOnClickListener(mExamPicturePickerClickListener);
			pickDialogAblumBtn.setOnClickListener(mExamPicturePickerClickListener);
			pickDialogCameraBtn.setOnClickListener(mExamPicturePickerClickListener);
		}
			
			
		//校对答案对话框
		censusWindow=new PopupWindow(this);
		censusWindowView=mInflater.inflate(R.layout.tk_exam_census_window_layout, null);
		
		censusWindowTitleBar=censusWindowView.findViewById(R.id.tk_censuswindow_bar);
		censusWindowPaperTitleBar=censusWindowView.findViewById(R.id.tk_censuswindow_papertile_bar);
		censusWindowTitleTextView=((TextView)censusWindowView.findViewById(R.id.tk_censuswindow_title_textview));
		censusWindowPaperTitleTextView=((TextView)censusWindowView.findViewById(R.id.tk_censuswindow_censustitle_textview));
		censusWindowGridView=(GridView)censusWindowView.findViewById(R.id.tk_censuswindow_gridview);		
		censusWindowBackButton=(Button)censusWindowView.findViewById(R.id.tk_censuswindow_close_btn);
		censusWindowSubmitButton=(Button)censusWindowView.findViewById(R.id.tk_censuswindow_submit_btn);
		
		//隐藏提交的按钮
		if(!uploadAble&&censusWindowSubmitButton.getVisibility()==View.VISIBLE)
			censusWindowSubmitButton.setVisibility(View.GONE);
		
		
		mExamCensusWindowAdapter=new TKExamCensusAdapter(this,mState);
		mExamCensusWindowAdapter.setCensusClickListener(mExamCensusWindowClickListener);
				
		censusWindowPaperTitleTextView.setText(TKUtil.getPaperTitle()==null?"":TKUtil.getPaperTitle());
		
		censusWindowGridView.setSelector(new ColorDrawable(0x00000000));
		censusWindowGridView.setAdapter(mExamCensusWindowAdapter);
		
		censusWindowBackButton.setOnClickListener(mCensusWindowClickListener);
		censusWindowSubmitButton.setOnClickListener(mCensusWindowClickListener);
		
		// The full-screen size here is provisional: the answer-sheet toolbar button resizes the
		// popup to the main container every time before showing it.
		censusWindow.setContentView(censusWindowView);
		censusWindow.setWidth(LayoutParams.MATCH_PARENT);
		censusWindow.setHeight(LayoutParams.MATCH_PARENT);
		censusWindow.setAnimationStyle(R.style.tk_census_window_anim_style);
		censusWindow.setBackgroundDrawable(new ColorDrawable(0));

		
		//下拉设置菜单
		moreView=mInflater.inflate(R.layout.tk_more_menu_layout, null);
		
		moreDivider0=moreView.findViewById(R.id.tk_menu_bar_divider0);
		moreDivider1=moreView.findViewById(R.id.tk_menu_bar_divider1);
		moreDivider2=moreView.findViewById(R.id.tk_menu_bar_divider2);
		
		lowSizeTextView=(TextView)moreView.findViewById(R.id.tk_state_low_textview);
		mediumSizeTextView=(TextView)moreView.findViewById(R.id.tk_state_medium_textview);
		heightSizeTextView=(TextView)moreView.findViewById(R.id.tk_state_height_textview);
		
		stateBtnContrain=moreView.findViewById(R.id.tk_more_state_btn_contrain);
		stateSunView=moreView.findViewById(R.id.tk_more_state_day_button);
		stateSunIcon=moreView.findViewById(R.id.tk_more_day_icon);
		stateNightView=moreView.findViewById(R.id.tk_more_state_night_button);
		stateNightIcon=moreView.findViewById(R.id.tk_more_night_icon);
		
		collectButton=moreView.findViewById(R.id.tk_more_collect_button);
		collectIcon=moreView.findViewById(R.id.tk_more_collect_icon);
		collectTextView=(TextView)moreView.findViewById(R.id.tk_more_collect_textview);
		
		lowSizeTextView.setOnClickListener(mSizeClickListener);
		mediumSizeTextView.setOnClickListener(mSizeClickListener);
		heightSizeTextView.setOnClickListener(mSizeClickListener);
		
		stateSunView.setOnClickListener(mStateClickListener);
		stateNightView.setOnClickListener(mStateClickListener);
		
		collectButton.setOnClickListener(mMoreClickListener);

		moreWindow=new PopupWindow(this);
		moreWindow.setContentView(moreView);
		moreWindow.setFocusable(true);
		moreWindow.setWidth(LayoutParams.WRAP_CONTENT);
		moreWindow.setHeight(LayoutParams.WRAP_CONTENT);
		moreWindow.setBackgroundDrawable(new ColorDrawable(0));

		
		//对话框
		proDialogView=mInflater.inflate(R.layout.tk_dialog_layout,null);		
		proIconView=(ImageView)proDialogView.findViewById(R.id.tk_progress_icon_imageview);
		proDescriptionTextView=(TextView)proDialogView.findViewById(R.id.tk_progress_description_textview);
		
		progressAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);		
		// Not cancelable by back or an outside tap, so only a DISMISS_PROGRESS_DIALOG message or
		// onPause closes it; the show and dismiss listeners start and stop the spinner animation.
		proDialog=new Dialog(this, R.style.tk_pro_dailog_style);
		proDialog.setOnShowListener(mProDialogShowlistener);
		proDialog.setOnDismissListener(mProDialogDismissListener);
		proDialog.setCancelable(false);
		proDialog.setCanceledOnTouchOutside(false);
		proDialog.setContentView(proDialogView,new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		

		mainContrain=this.findViewById(R.id.tk_exam_contrain);		
		examPager=(ViewPager)this.findViewById(R.id.tk_content_pager);		
		toolbar=this.findViewById(R.id.tk_toolbar);
		backButton=(Button)this.findViewById(R.id.tk_toolbar_back_btn);
		draftButton=(Button)this.findViewById(R.id.tk_toolbar_draft_btn);
		censusButton=(Button)this.findViewById(R.id.tk_toolbar_answers_btn);
		moreButton=(Button)this.findViewById(R.id.tk_toolbar_more_btn);
		
		timeTextView=(TextView)this.findViewById(R.id.tk_toolbar_time_textview);
		
		backButton.setOnClickListener(mToolBarClickListener);
		draftButton.setOnClickListener(mToolBarClickListener);
		censusButton.setOnClickListener(mToolBarClickListener);
		moreButton.setOnClickListener(mToolBarClickListener);

		// The pager adapter gets the question list, pickView (null when the picker is off) and
		// censusView. The page listener needs the adapter's page count to tell the extra pages
		// from the questions.
		mExamPagerAdapter=new TKExamPagerAdapter(this, TKUtil.getDataList(),pickView,censusView);
		mExamPagerChangeListener=new ExamPagerChangeListener(mExamPagerAdapter.getCount());
		examPager.setAdapter(mExamPagerAdapter);
		examPager.setOnPageChangeListener(mExamPagerChangeListener);

		//草稿按钮和校对按钮状态
		if(TKUtil.getDataList().size()>0) {
			TKCommonUtil.resetBackgroundDrawable(draftButton,R.drawable.tk_toolbar_draft_icon);
			TKCommonUtil.resetBackgroundDrawable(censusButton,R.drawable.tk_toolbar_answers_icon);
			draftButton.setClickable(true);
			censusButton.setClickable(true);
		} else {
			TKCommonUtil.resetBackgroundDrawable(draftButton,R.drawable.tk_bar_draft_useless);
			TKCommonUtil.resetBackgroundDrawable(censusButton,R.drawable.tk_bar_answers_useless);
			draftButton.setClickable(false);
			censusButton.setClickable(false);
		}

		//初始化计时
		initCensusTime();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		//刷新观察者
		IntentFilter censusFilter=new IntentFilter("CENSUS_REFLESH");
		// Registered here and unregistered in onStop, so answer-sheet refreshes are received only
		// while the activity is started.
		registerReceiver(mCensusRefleshReceiver, censusFilter);

		//获取配置项
		getTkSetting();			
		// Preferences are read just before, so both appliers use the saved size and mode rather
		// than the field defaults.
		handleTextSizeChange(mTextSizeTag);
		//状态刷新
		handleStateChange(mState);
	}
	
	@Override
	protected void onResume() {
		// The timer resumes here; startCensusTime does nothing if a timer thread is already
		// counting.
		super.onResume();
		
		//启动计时器
		startCensusTime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Every popup and dialog is closed before pausing. This also closes the progress dialog
		// while an upload or cache task may still be running, and that task's later DISMISS
		// message then finds nothing to dismiss.
		if(censusWindow!=null&&censusWindow.isShowing())
			censusWindow.dismiss();
		
		if(moreWindow!=null&&moreWindow.isShowing())
			moreWindow.dismiss();
		
		if(pickDialog!=null&&pickDialog.isShowing())
			pickDialog.dismiss();
		
		if(proDialog!=null&&proDialog.isShowing())
			proDialog.dismiss();
		
		//停止计时器
		stopCensusTime();
		//保存配置项
		setTkSetting();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		//取消观察者
		unregisterReceiver(mCensusRefleshReceiver);
	}

	@Override
	protected void onDestroy() {
		// Shutting the executor down still lets a queued upload or cache task finish, and that
		// task posts FINISH_TAG when done.
		super.onDestroy();	
		
		//移除所有的view
		if(examPager!=null)
			examPager.removeAllViews();
		// Work already queued still runs; the worker thread ends after it.
		mExecutor.shutdown();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Three request codes come back here: album pick, camera capture and picture browser, each
		// acting only on RESULT_OK and only when the picker views exist.
		if(requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK) {
			try {
				//添加相册的图片
				if(isUsePicturePicker&&pickView!=null&&mExamPictureGridAdapter!=null) {
					String path=null;
					//从图片选择器回来的
					Uri uri = data.getData();
					if (uri != null) {
						// The content Uri is turned into a file path by the helper; any exception
						// in this branch is printed and the grid is left as it was.
						path = GetPathFromUri4kitkat.getPath(this, uri);
					}
					
					// The path is null when the returned Uri was null or could not be resolved,
					// and then nothing is added.
					if(path!=null)
						mExamPictureGridAdapter.add(path);
					// Redrawn even when nothing was added.
					mExamPictureGridAdapter.reDraw();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(requestCode == REQUEST_CODE_CROP_PHOTO && resultCode == RESULT_OK) {
			//拍照的图片
			if(isUsePicturePicker&&pickView!=null&&mExamPictureGridAdapter!=null&&pf!=null&&pf.exists()) {
				// pf is the file created just before the camera was launched; it is added only if
				// that file still exists when the camera returns.
				mExamPictureGridAdapter.add(pf.getAbsolutePath());
				mExamPictureGridAdapter.reDraw();
			}
		} else if(requestCode==REQUEST_BROWSE_CODE && resultCode == RESULT_OK){
			//预览完成后返回
			if(isUsePicturePicker&&pickView!=null&&mExamPictureGridAdapter!=null) {
				// The browser returns the whole edited list under urls, so the grid is cleared and
				// rebuilt from it, dropping blank entries; a missing or empty list leaves the grid
				// empty.
				ArrayList<String> paths=data.getStringArrayListExtra("urls");
				mExamPictureGridAdapter.clean();
				if(paths!=null&&paths.size()>0)
					for(String path:paths) {
						if(path!=null&&path.trim().length()>0)
							mExamPictureGridAdapter.add(path);
					}
				
				mExamPictureGridAdapter.reDraw();
			}
		}
	}
	
	
	
	/**
	 * 保存数据并退出
	 */
	private void finishSelf() {
		// Builds the result Intent from the current state and ends the activity; TKHandler calls
		// it for DATA_NULL and FINISH_TAG, and the back path calls it directly when caching is
		// off.
		Intent pi=new Intent();
		// True when the last uploadState code is positive; uploadState starts at the failure code
		// and only UploadRunnable changes it.
		pi.putExtra(TK_EXAM_UPLOAD_RESULT, uploadState>0);
		
		//保存判定结果
		if(TKUtil.getDataList()!=null&&TKUtil.getDataList().size()>0){
			// One entry per question, aligned with TKUtil's list by index; for example a list of
			// three with a null second item yields the states of items 0 and 2 with
			// ANSWERSTATE_NEEDNTANSWER between them.
			int[] judgment=new int[TKUtil.getDataList().size()];
			for(int i=0;i<TKUtil.getDataList().size();i++){
				TKQuestionInterface item=TKUtil.getDataList().get(i);
				if(item==null)
					judgment[i]=TKConstant.AnswerState.ANSWERSTATE_NEEDNTANSWER;
				else
					judgment[i]=TKUtil.getDataList().get(i).getAnswerState();
			}
			pi.putExtra(TK_EXAM_JUDGMENT_RESULT, judgment);
		}

		// The picture extra is added only when at least one path exists, so the caller gets no
		// extra at all for zero pictures.
		if(isUsePicturePicker&&mExamPictureGridAdapter!=null&&mExamPictureGridAdapter.getPaths()!=null&&mExamPictureGridAdapter.getPaths().size()>0) {
			int size=mExamPictureGridAdapter.getPaths().size();
			String[] links=mExamPictureGridAdapter.getPaths().toArray(new String[size]);
			pi.putExtra(TK_EXAM_PICTURES_RESULT, links);
		}
		
		TKExamActivity.this.setResult(RESULT_OK, pi);
		TKExamActivity.this.finish();
	}
	
	/**
	 * Static setter: the interface it stores is used by every later instance until it is replaced.
	 */
	public static void setmUpLoadAnswerInterface(TKUpLoadAnswerInterface mUpLoadAnswerInterface) {
		TKExamActivity.mUpLoadAnswerInterface = mUpLoadAnswerInterface;
	}
	
	
	
	/**
	 * 计时显示
	 */
	private TextView timeTextView;
	/**
	 * Created at field initialisation on the main thread, so its messages run there; the timer
	 * thread and executor tasks post to it so that all view changes happen on the UI thread.
	 */
	private Handler TKHandler=new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// DATA_NULL and FINISH_TAG both end in finishSelf; the first comes from the data
				// check in onCreate, the second from the executor tasks.
				case DATA_NULL: {
					//结束闯关模式
					finishSelf();
					break;
				}
				case FINISH_TAG: {
					//结束闯关模式
					TKExamActivity.this.finishSelf();
					break;
				}
				case SHOW_PROGRESS_DIALOG: {
					if(proDialog!=null&&!proDialog.isShowing())
						proDialog.show();
					break;
				}
				case DISMISS_PROGRESS_DIALOG: {
					if(proDialog!=null&&proDialog.isShowing())
						proDialog.dismiss();
					break;
				}
				case TKConstant.UploadAnswerState.UPLOAD_ANSWER_FLASE: {
					//上传失败
					Toast.makeText(TKExamActivity.this, TKExamActivity.this.getResources().getString(R.string.tk_upload_false), Toast.LENGTH_SHORT).show();
					break;
				}
				// On success the current picture paths are copied into TKUtil, which is where
				// onCreate restores them from on a later opening.
				case TKConstant.UploadAnswerState.UPLOAD_ANSWER_SUCCESS: {
					//上传成功
		        	if(isUsePicturePicker&&mExamPictureGridAdapter!=null)
		        		TKUtil.setPictures(mExamPictureGridAdapter.getPaths());
					Toast.makeText(TKExamActivity.this, TKExamActivity.this.getResources().getString(R.string.tk_upload_success), Toast.LENGTH_SHORT).show();
					break;
				}
				case TKConstant.UploadAnswerState.UPLOAD_ANSWER_SERVICE_ERROR: {
					//服务器错误
					Toast.makeText(TKExamActivity.this, TKExamActivity.this.getResources().getString(R.string.tk_upload_server_error), Toast.LENGTH_SHORT).show();
					break;
				}
				case TKConstant.UploadAnswerState.UPLOAD_ANSWER_AGAIN: {
					//重复上传
					Toast.makeText(TKExamActivity.this, TKExamActivity.this.getResources().getString(R.string.tk_upload_again), Toast.LENGTH_SHORT).show();
					break;
				}
				case TKConstant.UploadAnswerState.UPLOAD_ANSWER_TIMEOUT: {
					//上传超时
					Toast.makeText(TKExamActivity.this, TKExamActivity.this.getResources().getString(R.string.tk_upload_timeout), Toast.LENGTH_SHORT).show();
					break;
				}
				// Sent only after a successful upload and before FINISH_TAG, so the mark screen is
				// started before this activity finishes; without isUseResolution the message does
				// nothing.
				case RESOLUTION_TAG: {
					if(isUseResolution) {
						Intent markIntent=new Intent(TKExamActivity.this,TKMarkActivity.class);
						startActivity(markIntent);					
					}
					break;
				}
				case UPDATE_TIME: {
					// Ticks that arrive after the timer stops are ignored. The clamps keep the
					// shown value between 0 and the limit; for example, with litmitTime 60 an
					// ascending count that reached 61 is reset to 60 and shown as 60.
					if(isStartCensusTime) {
						if(isAscending&&litmitTime>0&&examTime>litmitTime) {
							examTime=litmitTime;
						} else if(!isAscending&&examTime<0) {
							examTime=0;
						}
						timeTextView.setText(TKCommonUtil.handlerTimeFormat(examTime));
					}
					break;
				}
			}
		}
	};	

	/**
	 * Must run after timeTextView is found. litmitTime comes from the intent and is dropped when
	 * uploading is off, and a countdown needs a limit, so descending without one falls back to
	 * ascending. Ascending starts at 0 and descending at the limit; for example, litmitTime 90
	 * with isAscending false shows 90 and counts toward 0.
	 */
	private void initCensusTime() {
		litmitTime=this.getIntent().getLongExtra("litmitTime", -1);
		if(!uploadAble)
			litmitTime=-1;
		isAscending=this.getIntent().getBooleanExtra("isAscending", true);
		if(!isAscending&&litmitTime==-1)
			isAscending=true;
		
		if(isAscending)
			examTime=0;
		else
			examTime=litmitTime;

		timeTextView.setText(TKCommonUtil.handlerTimeFormat(examTime));
	}

	private void startCensusTime() {
		// The flag guard keeps onResume from starting a second thread while one is running, and
		// stopCensusTime interrupts the sleeping thread, so a pause and resume within one second
		// leave only the new thread counting. Two threads would each change examTime once per
		// second and the clock would run at double speed.
		if(!isStartCensusTime) {
			isStartCensusTime=true;
			
			censusThread=new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						while(isStartCensusTime) {
							// Each pass sleeps one second, moves examTime by one and posts
							// UPDATE_TIME. An interrupt during the sleep throws
							// InterruptedException into the catch below, which ends the thread
							// without reaching the upload checks.
							Thread.sleep(1000);
							
							if(isAscending)
								examTime++;
							else
								examTime--;
							
							TKHandler.sendEmptyMessage(UPDATE_TIME);
							
							// The loop stops only when a limit is set and the count has passed it:
							// ascending stops once examTime exceeds litmitTime, descending once it
							// drops below zero. With no limit (-1) it runs until stopCensusTime
							// clears the flag and interrupts its sleep.
							if(litmitTime!=-1&&(isAscending&&examTime>litmitTime||!isAscending&&examTime<0))
								break;
						}
						
						// Reached by the break or by the flag being cleared between sleeps. An
						// upload starts only when a positive limit was reached: ascending with
						// litmitTime 60 breaks at 61 and uploads, while a limit of 0 stops the
						// clock and uploads nothing.
						isStartCensusTime=false;
						if(isAscending&&litmitTime>0&&examTime>=litmitTime) {
							// Called on the timer thread; the flag is already false here, so the
							// stopCensusTime inside uploadAnsers does nothing and the upload is
							// handed to the executor.
							uploadAnsers();
						} else if(!isAscending&&litmitTime>0&&examTime<=0) {
							uploadAnsers();
						}
					} catch (Exception e) {
						Log.v("census time error", e.toString());
					}
				}
			});
			censusThread.start();
		}
	}
	
	/**
	 * Clears the flag, wakes the sleeping thread so it exits now instead of after up to a second,
	 * and drops queued ticks so a stale time is not redrawn. It does nothing when no timer is
	 * counting.
	 */
	private void stopCensusTime() {
		if(isStartCensusTime) {
			isStartCensusTime=false;
			censusThread.interrupt();
			TKHandler.removeMessages(UPDATE_TIME);
		}
	}
	
	
	/**
	 * 设置字体大小
	 */
	private void handleTextSizeChange(int sizeTag) {
		// Maps the size tag to a dimension, treating unknown tags as low, and gives it to every
		// non-null question; the menu highlight for the tag is set separately in
		// handleStateChange.
		float size=-1;
		switch (sizeTag) {
			case TKConstant.TextSize.TEXTSIZE_LOW: {
				size=mResources.getDimension(R.dimen.tk_low_font_size);
				break;
			}
			case TKConstant.TextSize.TEXTSIZE_MEDIUM: {
				size=mResources.getDimension(R.dimen.tk_medium_font_size);
				break;
			}
			case TKConstant.TextSize.TEXTSIZE_HEIGHT: {
				size=mResources.getDimension(R.dimen.tk_height_font_size);
				break;
			}
			default: {
				size=mResources.getDimension(R.dimen.tk_low_font_size);
				break;
			}
		}
		
		for(TKQuestionInterface itemQuestion:TKUtil.getDataList()) {
			if(itemQuestion!=null)
				itemQuestion.setExamTextSize(size);
		}
	}
	
	
	
	/**
	 * 日夜模式状态
	 */	
	private View toolbar,collectIcon,stateSunView,stateSunIcon,stateNightIcon,stateNightView,stateBtnContrain;
	private TextView collectTextView;
	private View moreDivider0,moreDivider1,moreDivider2;
	private TextView lowSizeTextView,mediumSizeTextView,heightSizeTextView;
	/**
	 * Repaints the toolbar, settings menu, progress dialog, both answer sheets and the collect
	 * icon for day mode, or for night mode on any other value. It also re-highlights the size
	 * entry matching mTextSizeTag and passes the mode on. The parameter picks the branch, but the
	 * adapters and questions receive the field mState, so callers pass mState.
	 */
	private void handleStateChange(int stateChange) {
		//0为白天模式，1为夜晚模式
		if(stateChange==TKConstant.State.STATE_DAY) {
			TKCommonUtil.resetBackgroundColor(toolbar, mResources.getColor(R.color.tk_toolbar_day_bg_color));
			TKCommonUtil.resetBackgroundDrawable(backButton, R.drawable.tk_toolbar_back_icon);
			TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_toolbar_draft_icon);
			TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_toolbar_answers_icon);
			TKCommonUtil.resetBackgroundDrawable(moreButton, R.drawable.tk_toolbar_more_icon);
			timeTextView.setTextColor(mResources.getColor(R.color.tk_time_day_font_color));
			
			TKCommonUtil.resetBackgroundDrawable(stateSunView, R.drawable.tk_state_selected_icon);
			TKCommonUtil.resetBackgroundDrawable(stateNightView, new ColorDrawable(0));
			TKCommonUtil.resetBackgroundDrawable(stateBtnContrain, R.drawable.tk_state_bar_bg);
			
			TKCommonUtil.resetBackgroundDrawable(stateSunIcon, R.drawable.tk_bar_display_sun);
			TKCommonUtil.resetBackgroundDrawable(stateNightIcon, R.drawable.tk_bar_display_moon);

			TKCommonUtil.resetBackgroundColor(moreView, mResources.getColor(R.color.tk_toolbar_day_bg_color));
			TKCommonUtil.resetBackgroundColor(moreDivider0, mResources.getColor(R.color.tk_menu_bar_divider_color));
			TKCommonUtil.resetBackgroundColor(moreDivider1, mResources.getColor(R.color.tk_menu_bar_divider_color));
			TKCommonUtil.resetBackgroundColor(moreDivider2, mResources.getColor(R.color.tk_menu_bar_divider_color));
			
			TKCommonUtil.resetBackgroundDrawable(proDialogView, R.drawable.tk_dialog_day_bg);
			proDescriptionTextView.setTextColor(mResources.getColor(R.color.tk_dialog_day_font_color));
			
			switch (mTextSizeTag) {
				case TKConstant.TextSize.TEXTSIZE_LOW: {
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_selected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					break;
				}
				case TKConstant.TextSize.TEXTSIZE_MEDIUM: {
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_selected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					break;
				}
				case TKConstant.TextSize.TEXTSIZE_HEIGHT: {
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_selected_color));
					break;
				}
				default: {
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_selected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					break;
				}
			}
			
			//收藏按钮状态
			int questionIndex=examPager.getCurrentItem();
			// The collect icon follows only the current page, and only when that page is a
			// non-null question; on pages past the question list it is left unchanged.
			if(questionIndex>=0&&questionIndex<TKUtil.getDataList().size()) {
				TKQuestionInterface iQuestion=TKUtil.getDataList().get(questionIndex);
				if(iQuestion!=null) {
					if(iQuestion.isCollectExam(this))
						TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed);
					else
						TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn);
				}
			}
			collectTextView.setTextColor(mResources.getColor(R.color.tk_time_day_font_color));
			
			
			TKCommonUtil.resetBackgroundColor(censusWindowView, mResources.getColor(R.color.tk_day_bg_color));
			TKCommonUtil.resetBackgroundColor(censusWindowTitleBar, mResources.getColor(R.color.tk_toolbar_day_bg_color));
			TKCommonUtil.resetBackgroundDrawable(censusWindowPaperTitleBar, R.drawable.tk_index_bar_day_bg);
			TKCommonUtil.resetBackgroundDrawable(censusWindowBackButton, R.drawable.tk_toolbar_close_icon);
			TKCommonUtil.resetBackgroundDrawable(censusWindowSubmitButton, R.drawable.tk_submit_btn_bg);
			censusWindowTitleTextView.setTextColor(Color.WHITE);
			censusWindowSubmitButton.setTextColor(Color.WHITE);
			censusWindowPaperTitleTextView.setTextColor(mResources.getColor(R.color.tk_day_font_color));	
			
			// The adapter gets the new mode so its grid cells are drawn in matching colors.
			mExamCensusWindowAdapter.setState(mState);
			
			TKCommonUtil.resetBackgroundColor(censusView, mResources.getColor(R.color.tk_day_bg_color));
			TKCommonUtil.resetBackgroundDrawable(censusPaperTitleBar, R.drawable.tk_index_bar_day_bg);
			TKCommonUtil.resetBackgroundDrawable(censusSubmitButton, R.drawable.tk_submit_btn_bg);
			censusSubmitButton.setTextColor(Color.WHITE);
			censusPaperTitleTextView.setTextColor(mResources.getColor(R.color.tk_day_font_color));
			mExamCensusAdapter.setState(mState);
			
			
		} else {
			TKCommonUtil.resetBackgroundColor(toolbar, mResources.getColor(R.color.tk_toolbar_night_bg_color));
			TKCommonUtil.resetBackgroundDrawable(backButton, R.drawable.tk_toolbar_back_icon_night);
			TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_toolbar_draft_icon_night);
			TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_toolbar_answers_icon_night);
			TKCommonUtil.resetBackgroundDrawable(moreButton, R.drawable.tk_toolbar_more_icon_night);
			timeTextView.setTextColor(mResources.getColor(R.color.tk_time_night_font_color));
			
			TKCommonUtil.resetBackgroundDrawable(stateSunView, new ColorDrawable(0));
			TKCommonUtil.resetBackgroundDrawable(stateNightView, R.drawable.tk_state_selected_icon_night);
			TKCommonUtil.resetBackgroundDrawable(stateBtnContrain, R.drawable.tk_state_bar_bg_night);
			
			TKCommonUtil.resetBackgroundDrawable(stateSunIcon, R.drawable.tk_bar_night_display_sun);
			TKCommonUtil.resetBackgroundDrawable(stateNightIcon, R.drawable.tk_bar_night_display_moon);
			
			TKCommonUtil.resetBackgroundColor(moreView, mResources.getColor(R.color.tk_toolbar_night_bg_color));
			TKCommonUtil.resetBackgroundColor(moreDivider0, mResources.getColor(R.color.tk_menu_bar_night_divider_color));
			TKCommonUtil.resetBackgroundColor(moreDivider1, mResources.getColor(R.color.tk_menu_bar_night_divider_color));
			TKCommonUtil.resetBackgroundColor(moreDivider2, mResources.getColor(R.color.tk_menu_bar_night_divider_color));
			
			TKCommonUtil.resetBackgroundDrawable(proDialogView, R.drawable.tk_dialog_night_bg);
			proDescriptionTextView.setTextColor(mResources.getColor(R.color.tk_dialog_night_font_color));
			
			switch (mTextSizeTag) {
				case TKConstant.TextSize.TEXTSIZE_LOW: {
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					break;
				}
				case TKConstant.TextSize.TEXTSIZE_MEDIUM: {
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					break;
				}
				case TKConstant.TextSize.TEXTSIZE_HEIGHT: {
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
					break;
				}
				default: {
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					break;
				}
			}
			
			//收藏按钮状态
			int questionIndex=examPager.getCurrentItem();
			if(questionIndex>=0&&questionIndex<TKUtil.getDataList().size()) {
				TKQuestionInterface iQuestion=TKUtil.getDataList().get(questionIndex);
				if(iQuestion!=null) {
					if(iQuestion.isCollectExam(this))
						TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed_night);
					else
						TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_night);
				}
			}
			collectTextView.setTextColor(mResources.getColor(R.color.tk_time_night_font_color));

			TKCommonUtil.resetBackgroundColor(censusWindowView, mResources.getColor(R.color.tk_night_bg_color));
			TKCommonUtil.resetBackgroundColor(censusWindowTitleBar, mResources.getColor(R.color.tk_toolbar_night_bg_color));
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
		
		// Every non-null question is told the new mode so it can restyle its own page.
		for(TKQuestionInterface itemQuestion:TKUtil.getDataList()) {
			if(itemQuestion!=null)
				itemQuestion.setExamState(this,mState);
		}
	}

	
	/**
	 * Set once and not cleared anywhere in this class, so only the first submit or timeout starts
	 * an upload and later calls return at once.
	 */
	private boolean isUploadAnswer=false;
	private void uploadAnsers() {
		if(!isUploadAnswer) {
			isUploadAnswer=true;
			// The clock is frozen before the upload is queued, so the time cannot keep running or
			// trigger a second upload meanwhile.
			stopCensusTime();
			mExecutor.execute(mUploadRunnable);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKnow=true;
		// Back is handled in layers: an open answer-sheet popup is closed first; otherwise an open
		// draft window on the current question is closed; only then does the exam stop the timer
		// and leave. The key is consumed in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(censusWindow.isShowing()) {
				//如果校对答案页面正在显示，则取消
				censusWindow.dismiss();
			} else {
				//考虑互动菜单
				int position=examPager.getCurrentItem();
				if(position>=0&&position<TKUtil.getDataList().size()) {
					TKQuestionInterface itemQuestion=TKUtil.getDataList().get(position);
					// Closing the draft window ends the handling, so this back press does not
					// leave the exam.
					if(itemQuestion!=null&&itemQuestion.isDraftShowing()) {
						itemQuestion.dismissDraftWindow();
						return isKnow;
					}
				}
				
				//停止计时器
				stopCensusTime();
				
				//如果都没在显示则直结束当前页面
				if(isRecordCacheData)
					mExecutor.execute(mCacheDataRunnable);
				else
					finishSelf();
			}
		} else {
			// Keys other than back get the default Activity handling.
			isKnow=super.onKeyDown(keyCode, event);
		}
		return isKnow;
	}
	
	//上传考卷
	private int uploadState=TKConstant.UploadAnswerState.UPLOAD_ANSWER_FLASE;
	/**
	 * Single instances reused on the one-thread executor, so an upload and a cache pass queued
	 * together run one after the other, never at the same time.
	 */
	private UploadRunnable mUploadRunnable=new UploadRunnable();
	private CacheDataRunnable mCacheDataRunnable=new CacheDataRunnable();
	private class UploadRunnable implements Runnable {

		@Override
		public void run() {
			try {
				//回写有选择的缓存数据
				if(isRecordCacheData||mUpLoadAnswerInterface!=null) {
					// Nothing runs unless answers are cached or an upload interface is set; the
					// progress dialog is requested on the UI thread, then the task waits half a
					// second before doing the work.
					TKHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
					Thread.sleep(500);
													
					//在缓存中写入答题记录
					if(isRecordCacheData) {
						//保存考卷出错信息
						for(TKQuestionInterface questionItem:TKUtil.getDataList()) {
							// Every non-null question caches its answer; those whose state is
							// wrong or unanswered are also added to the error collection unless
							// already in it, so repeated passes add no duplicates.
							if(questionItem!=null) {
								//写入考卷
								questionItem.cacheAnswer(TKExamActivity.this);
								
								//记录错误题目
								if(((questionItem.getAnswerState()==TKConstant.AnswerState.ANSWERSTATE_WRONG||questionItem.getAnswerState()==TKConstant.AnswerState.ANSWERSTATE_NOANSWER))&&!questionItem.isCollectError(TKExamActivity.this))
									questionItem.collectError(TKExamActivity.this);
							}
						}
					}
										
					// Reset to failure before the call; with no interface set it stays failure,
					// and finishSelf then reports false.
					uploadState=TKConstant.UploadAnswerState.UPLOAD_ANSWER_FLASE;
					
					//上传考卷
					if(mUpLoadAnswerInterface!=null)
						uploadState=mUpLoadAnswerInterface.uploadAnswer(TKExamActivity.this, TKUtil.getDataList(),mExamPictureGridAdapter==null?null:mExamPictureGridAdapter.getPaths());
					
					// A pending show is removed before the dismiss is sent, so a show that has not
					// yet run cannot reopen the dialog after it has been closed.
					TKHandler.removeMessages(SHOW_PROGRESS_DIALOG);
					TKHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					
					if(uploadState==TKConstant.UploadAnswerState.UPLOAD_ANSWER_SUCCESS)
						TKHandler.sendEmptyMessage(RESOLUTION_TAG);
					
					// The upload code doubles as a message code, and TKHandler shows the matching
					// toast for the success, failure, server-error, repeat and timeout codes.
					TKHandler.sendEmptyMessage(uploadState);
				}
			}catch (Exception e) {
				Log.v("tiku upload error", e.toString());
			} finally {
				// Sent in finally, so the activity finishes even when caching or the upload
				// throws, and also when neither caching nor an interface was set and nothing else
				// ran.
				TKHandler.sendEmptyMessage(FINISH_TAG);
			}
		}
		
	}	
	
	/**
	 * Back-navigation counterpart of UploadRunnable: it caches each answer without recording
	 * errors or uploading, waits one second after requesting the dialog, and posts FINISH_TAG in
	 * finally.
	 */
	private class CacheDataRunnable implements Runnable {

		@Override
		public void run() {
			try {
				if(isRecordCacheData) {
					TKHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
					Thread.sleep(1000);
					
					for(TKQuestionInterface questionItem:TKUtil.getDataList()) {
						if(questionItem!=null)
							questionItem.cacheAnswer(TKExamActivity.this);
					}
					
					TKHandler.removeMessages(SHOW_PROGRESS_DIALOG);
					TKHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				}
			} catch (Exception e) {
				Log.v("tiku cache error", e.toString());
			}finally{
				TKHandler.sendEmptyMessage(FINISH_TAG);
			}
		}
		
	}
	
	/*
	 * 配置文件记录 
	 */
	private void getTkSetting() {
		// Both settings live in the private preferences file "tiku" under the keys state and
		// sizetag, with day mode and low size as defaults.
		SharedPreferences mSharedPreferences=getSharedPreferences("tiku", Activity.MODE_PRIVATE);
		mState=mSharedPreferences.getInt("state", TKConstant.State.STATE_DAY);
		mTextSizeTag=mSharedPreferences.getInt("sizetag", TKConstant.TextSize.TEXTSIZE_LOW);
	}
	private void setTkSetting() {
		SharedPreferences mSharedPreferences=getSharedPreferences("tiku", Activity.MODE_PRIVATE);
		SharedPreferences.Editor mEditor=mSharedPreferences.edit();
		mEditor.putInt("state", mState);
		mEditor.putInt("sizetag", mTextSizeTag);
		// commit writes to storage before returning; this runs from onPause on the UI thread.
		mEditor.commit();
	}
	
	
	/**
	 * 设置菜单
	 */
	private PopupWindow moreWindow;
	private View moreView;
	private MoreClickListener mMoreClickListener=new MoreClickListener();
	private SizeClickListener mSizeClickListener=new SizeClickListener();
	private StateClickListener mStateClickListener=new StateClickListener();
	private View collectButton;
	private TextView proDescriptionTextView;
	/**
	 * 校对面板
	 */
	private View censusWindowView;
	private View censusWindowTitleBar,censusWindowPaperTitleBar;
	private TextView censusWindowTitleTextView,censusWindowPaperTitleTextView;
	private Button censusWindowSubmitButton;
	private PopupWindow censusWindow;
	private GridView censusWindowGridView;
	private TKExamCensusAdapter mExamCensusWindowAdapter;
	private Button censusWindowBackButton;
	/**
	 * 校对工具按钮面板
	 */
	private Button draftButton,censusButton,moreButton,backButton;
	private ToolBarClickListener mToolBarClickListener=new ToolBarClickListener();
	private ExamCensusClickListener mExamCensusClickListener=new ExamCensusClickListener();
	private CensusWindowClickListener mCensusWindowClickListener=new CensusWindowClickListener();
	private PicturePickerGridItemCLickListener mPicturePickerGridItemCLickListener=new PicturePickerGridItemCLickListener();
	private ExamPicturePickerClickListener mExamPicturePickerClickListener=new ExamPicturePickerClickListener();
	private ExamCensusWindowClickListener mExamCensusWindowClickListener=new ExamCensusWindowClickListener();
	private ExamPagerChangeListener mExamPagerChangeListener;
	private CensusRefleshReceiver mCensusRefleshReceiver=new CensusRefleshReceiver();
	/**
	 * 校对页面
	 */
	private TKExamCensusAdapter mExamCensusAdapter;
	private View censusView;
	private View censusPaperTitleBar;
	private TextView censusPaperTitleTextView;
	private GridView censusGridView;
	private Button censusSubmitButton;
	private TKExamPagerAdapter mExamPagerAdapter;
	private TKExamPictureGridAdapter mExamPictureGridAdapter;
	/**
	 * 中部
	 */
	private View mainContrain;
	/**
	 * 对话框
	 */
	private View proDialogView;
	private Dialog proDialog;
	private ProDialogShowlistener mProDialogShowlistener=new ProDialogShowlistener();
	private ProDialogDismissListener mProDialogDismissListener=new ProDialogDismissListener();
	private ImageView proIconView;
	private Animation progressAnimation;
	/**
	 * 相册按钮视图
	 */
	private View pickView;
	private Button pickAddBtn;
	private GridView pickGridView;
	/**
	 * 图片问答
	 */
	private File pf=null;
	private Dialog pickDialog;
	private View pickDialogView,pickDialogCameraBtn,pickDialogAblumBtn;
	/**
	 * Request codes for the picture browser, album pick and camera capture; onActivityResult tells
	 * the results apart by them.
	 */
	private final int REQUEST_BROWSE_CODE=103;
	private final int REQUEST_CODE_PICK_IMAGE=104;
	private final int REQUEST_CODE_CROP_PHOTO=105;
	/**
	 * Defaults only; onCreate replaces all four from intent extras before building any views.
	 */
	private boolean isUsePicturePicker=true;
	private boolean isRecordCacheData=true;
	private boolean isUseResolution=false;
	private boolean uploadAble=true;
	
	/**
	 * 工具栏点击事件
	 *
	 */
	private class ToolBarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View clickView) {
			int clickId=clickView.getId();
			
			// Unlike the back key, this button closes the popup and any draft window and then
			// leaves in the same click.
			if(clickId==R.id.tk_toolbar_back_btn) {
				//返回按钮
				if(censusWindow.isShowing())
					censusWindow.dismiss();
				
				//考虑互动菜单
				int position=examPager.getCurrentItem();
				if(position>=0&&position<TKUtil.getDataList().size()) {
					TKQuestionInterface itemQuestion=TKUtil.getDataList().get(position);
					if(itemQuestion!=null&&itemQuestion.isDraftShowing())
						itemQuestion.dismissDraftWindow();
				}
				
				//停止计时器
				stopCensusTime();
				
				//结束页面
				if(isRecordCacheData)
					mExecutor.execute(mCacheDataRunnable);
				else
					finishSelf();
			} else if(clickId==R.id.tk_toolbar_draft_btn) {
				//草稿按钮
				int position=examPager.getCurrentItem();
				// Opens the current question's draft window in the current mode, anchored to the
				// bottom of the main container; non-question pages are skipped by the bounds and
				// null checks.
				if(position>=0&&position<TKUtil.getDataList().size()&&TKUtil.getDataList().get(position)!=null) {
					TKUtil.getDataList().get(position).showDraftWindow(TKExamActivity.this,mState,mainContrain,Gravity.BOTTOM,0,0);
				}
			} else if(clickId==R.id.tk_toolbar_answers_btn) {
				//校对按钮
				censusWindow.setWidth(mainContrain.getMeasuredWidth());
				censusWindow.setHeight(mainContrain.getMeasuredHeight());
				
				if(!censusWindow.isShowing()) {
					censusWindow.showAtLocation(mainContrain, Gravity.BOTTOM, 0, 0);
				} else {
					censusWindow.dismiss();
				}
			} else if(clickId==R.id.tk_toolbar_more_btn) {
				//设置按钮
				//判断收藏按钮是否要显示
				int questionIndex=examPager.getCurrentItem();
				// The collect row and its divider are shown only when the current page is a
				// non-null question; the icon and label then follow that question's collect state
				// and the mode.
				if(questionIndex<TKUtil.getDataList().size()) {
					TKQuestionInterface iQuestion=TKUtil.getDataList().get(questionIndex);
					if(iQuestion!=null) {
						moreDivider0.setVisibility(View.VISIBLE);
						collectButton.setVisibility(View.VISIBLE);
						
						if(iQuestion.isCollectExam(TKExamActivity.this)) {
							if(mState==TKConstant.State.STATE_DAY) {
								TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed);
							} else {
								TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed_night);
							}
							collectTextView.setText(mResources.getString(R.string.tk_cancel_collect_hini));
						} else {
							if(mState==TKConstant.State.STATE_DAY) {
								TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn);
							} else {
								TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_night);
							}
							collectTextView.setText(mResources.getString(R.string.tk_collect_hini));
						}
					} else {
						moreDivider0.setVisibility(View.GONE);
						collectButton.setVisibility(View.GONE);
					}
				} else {
					moreDivider0.setVisibility(View.GONE);
					collectButton.setVisibility(View.GONE);
				}
				
				if(!moreWindow.isShowing()) {
					// Measured unconstrained to get the menu's natural width, which sets the
					// drop-down offset; for example, a 1080px-wide screen and a 300px menu give an
					// x offset of 780 from the toolbar's left edge.
					moreView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					int viewWidth=moreView.getMeasuredWidth();
					
					int windowWidth=mDisplay.widthPixels;
				
					moreWindow.showAsDropDown(TKExamActivity.this.findViewById(R.id.tk_toolbar),windowWidth-viewWidth, 0);				
				}
			} else if(clickId==R.id.tk_census_submit_btn) {
				//提交试卷
				uploadAnsers();
			}
		}
	}
	
	private class ExamCensusClickListener implements TKExamCensusAdapter.CensusClickListener {
		@Override
		public void onItemClick(int censusIndex) {
			// The census adapter reports 1-based numbers, so number 1 maps to page 0; values
			// outside the question list are ignored.
			int pageIndex=censusIndex-1;
			if(pageIndex>=0&&pageIndex<TKUtil.getDataList().size())
				examPager.setCurrentItem(pageIndex,false);
		}
	}
	
	private class ExamCensusWindowClickListener implements TKExamCensusAdapter.CensusClickListener {
		@Override
		public void onItemClick(int censusIndex) {
			// Same mapping as the embedded sheet, but the popup is also closed so the chosen
			// question is visible.
			int pageIndex=censusIndex-1;
			if(pageIndex>=0&&pageIndex<TKUtil.getDataList().size())
				examPager.setCurrentItem(pageIndex,false);
			if(censusWindow.isShowing())
				censusWindow.dismiss();
		}
	}
	
	private class CensusWindowClickListener implements View.OnClickListener {
		@Override
		public void onClick(View clickView) {
			int clickId=clickView.getId();
			
			if(clickId==R.id.tk_censuswindow_close_btn) {
				if(censusWindow.isShowing())
					censusWindow.dismiss();
			} else if(clickId==R.id.tk_censuswindow_submit_btn) {
				//提交试卷
				uploadAnsers();
			}
		}
	}
	
	private class MoreClickListener implements View.OnClickListener {
		@Override
		public void onClick(View clickView) {
			int clickId=clickView.getId();
			
			if(clickId==R.id.tk_more_collect_button) {
				int questionIndex=examPager.getCurrentItem();
				if(questionIndex>=0&&questionIndex<TKUtil.getDataList().size()&&TKUtil.getDataList().get(questionIndex)!=null) {
					TKQuestionInterface iQuestion=TKUtil.getDataList().get(questionIndex);
					// Toggles the collect state of the current question; collecting returns
					// nothing, while cancelling reports success and on failure only a toast is
					// shown, leaving label and icon unchanged.
					if(!iQuestion.isCollectExam(TKExamActivity.this)) {
						iQuestion.collectExam(TKExamActivity.this);
						collectTextView.setText(mResources.getString(R.string.tk_cancel_collect_hini));
						
						if(mState==TKConstant.State.STATE_DAY) {
							TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed);
						} else {
							TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed_night);
						}
						Toast.makeText(TKExamActivity.this, mResources.getString(R.string.tk_collect_state_success), Toast.LENGTH_SHORT).show();
					} else {
						boolean delectState=iQuestion.cancelCollectExam(TKExamActivity.this);
						if(delectState) {
							collectTextView.setText(mResources.getString(R.string.tk_collect_hini));
							if(mState==TKConstant.State.STATE_DAY) {
								TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn);
							} else {
								TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_night);
							}
							Toast.makeText(TKExamActivity.this, mResources.getString(R.string.tk_cancel_collect_state_success), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(TKExamActivity.this, mResources.getString(R.string.tk_cancel_collect_state_false), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}
	
	private class SizeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View clickView) {
			int clickId=clickView.getId();
			// Any id other than the three size entries falls back to low. The new tag is kept in
			// the field and saved to preferences in onPause.
			float textSize=-1;
			if(clickId==R.id.tk_state_low_textview) {
				mTextSizeTag=TKConstant.TextSize.TEXTSIZE_LOW;
				textSize=mResources.getDimension(R.dimen.tk_low_font_size);
			} else if(clickId==R.id.tk_state_medium_textview) {
				mTextSizeTag=TKConstant.TextSize.TEXTSIZE_MEDIUM;
				textSize=mResources.getDimension(R.dimen.tk_medium_font_size);
			} else if(clickId==R.id.tk_state_height_textview) {
				mTextSizeTag=TKConstant.TextSize.TEXTSIZE_HEIGHT;
				textSize=mResources.getDimension(R.dimen.tk_height_font_size);
			} else {
				mTextSizeTag=TKConstant.TextSize.TEXTSIZE_LOW;
				textSize=mResources.getDimension(R.dimen.tk_low_font_size);
			}
			
			// Recolors every TextView sibling in the clicked entry's container, marking the
			// clicked one selected and the others unselected in the current mode's colors.
			ViewGroup viewContrain=(ViewGroup)clickView.getParent();
			
			for(int i=0;i<viewContrain.getChildCount();i++) {
				View itemView=viewContrain.getChildAt(i);
				if(itemView instanceof TextView) {
					if(itemView.getId()==clickId) {
						if(mState==TKConstant.State.STATE_NIGHT)
							((TextView)itemView).setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
						else
							((TextView)itemView).setTextColor(mResources.getColor(R.color.tk_fontsize_selected_color));
					} else {
						if(mState==TKConstant.State.STATE_NIGHT)
							((TextView)itemView).setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
						else
							((TextView)itemView).setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					}
				}
			}

			//设置字体
			for(TKQuestionInterface itemQuestion:TKUtil.getDataList()) {
				if(itemQuestion!=null)
					itemQuestion.setExamTextSize(textSize);
			}
		}
	}
	
	private class StateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View clickView) {
			int clickId=clickView.getId();
			if(clickId==R.id.tk_more_state_day_button) {
				// The screen is repainted only when the mode actually changes, so tapping the
				// active mode does nothing.
				if(mState!=TKConstant.State.STATE_DAY) {
					mState=TKConstant.State.STATE_DAY;
					handleStateChange(mState);
				}
			} else if(clickId==R.id.tk_more_state_night_button) {
				if(mState!=TKConstant.State.STATE_NIGHT) {
					mState=TKConstant.State.STATE_NIGHT;
					handleStateChange(mState);
				}
			}
		}
	}

	
	private class ProDialogShowlistener implements DialogInterface.OnShowListener{
		@Override
		public void onShow(DialogInterface dialog) {
			// The spinner animation runs only while the dialog is visible and is cleared on
			// dismiss.
			proIconView.startAnimation(progressAnimation);
		}
	}
	
	private class ProDialogDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			proIconView.clearAnimation();
		}
	}

	/**
	 * Handles the "CENSUS_REFLESH" broadcast by redrawing both answer-sheet grids with the current
	 * answer states.
	 */
	private class CensusRefleshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//刷新页面			
			mExamCensusAdapter.notifyDataSetChanged();
			mExamCensusWindowAdapter.notifyDataSetChanged();
		}
	}
	
	private class ExamPagerChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Records that the active button look is already drawn, so moving between ordinary pages
		 * skips redrawing; selecting either special page clears it.
		 */
		private boolean isReset=false;
		private int sum;
		
		/**
		 * sum is the page count at construction and is not updated afterwards.
		 */
		public ExamPagerChangeListener(int sum) {
			this.sum=sum;
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * The last page, and the page before it when the picker is on, grey out and disable the
		 * draft and answer-sheet buttons; for example, with sum 12 and the picker on, pages 10 and
		 * 11 disable them and pages 0 to 9 restore them.
		 */
		@Override
		public void onPageSelected(int position) {
			//最后一个页面还有一些的逻辑处理
			if(position==sum-1) {
				//按钮变暗色
				if(mState==TKConstant.State.STATE_DAY) {
					TKCommonUtil.resetBackgroundDrawable(draftButton,R.drawable.tk_bar_draft_useless);
					TKCommonUtil.resetBackgroundDrawable(censusButton,R.drawable.tk_bar_answers_useless);
				} else {
					TKCommonUtil.resetBackgroundDrawable(draftButton,R.drawable.tk_bar_night_draft_useless);
					TKCommonUtil.resetBackgroundDrawable(censusButton,R.drawable.tk_bar_night_answers_useless);
				}
				draftButton.setClickable(false);
				censusButton.setClickable(false);
				
				isReset=false;
			} else if(position==sum-2&&isUsePicturePicker) {
				//图片问答页面特殊处理
				if(mState==TKConstant.State.STATE_DAY) {
					TKCommonUtil.resetBackgroundDrawable(draftButton,R.drawable.tk_bar_draft_useless);
					TKCommonUtil.resetBackgroundDrawable(censusButton,R.drawable.tk_bar_answers_useless);
				} else {
					TKCommonUtil.resetBackgroundDrawable(draftButton,R.drawable.tk_bar_night_draft_useless);
					TKCommonUtil.resetBackgroundDrawable(censusButton,R.drawable.tk_bar_night_answers_useless);
				}
				draftButton.setClickable(false);
				censusButton.setClickable(false);
				
				isReset=false;
			} else {
				//恢复草稿按钮和校对按钮的状态
				if(!isReset) {
					if(mState==TKConstant.State.STATE_DAY) {
						TKCommonUtil.resetBackgroundDrawable(draftButton,R.drawable.tk_toolbar_draft_icon);
						TKCommonUtil.resetBackgroundDrawable(censusButton,R.drawable.tk_toolbar_answers_icon);
					} else {
						TKCommonUtil.resetBackgroundDrawable(draftButton,R.drawable.tk_toolbar_draft_icon_night);
						TKCommonUtil.resetBackgroundDrawable(censusButton,R.drawable.tk_toolbar_answers_icon_night);
					}
					draftButton.setClickable(true);
					censusButton.setClickable(true);
					
					isReset=true;
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	private class ExamPicturePickerClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if(view.getId()==R.id.tk_exam_picture_picker_add_btn) {
				// At most 9 pictures: at 9 or more only a toast is shown and the source dialog
				// stays closed.
				if(mExamPictureGridAdapter!=null&&mExamPictureGridAdapter.getCount()>=9) {
					Toast.makeText(TKExamActivity.this, getResources().getString(R.string.tk_picture_count_limit_in_9), Toast.LENGTH_SHORT).show();
				} else {
					if(pickDialog!=null&&!pickDialog.isShowing())
						pickDialog.show();
				}
			} else if(view.getId()==R.id.tk_picture_picker_image_source_dialog_camera_btn) {
				// The camera output goes to a new timestamped .png under tikuPhone in external
				// storage. pf stays in the field so onActivityResult can find the file, and
				// creation errors are only printed, so the camera is launched anyway.
				File folder=new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/tikuPhone/");
				pf = new File(folder.getAbsolutePath() + File.separator + System.currentTimeMillis()+".png");
				try {
					if (!pf.exists()) {
						if(!folder.exists())
							folder.mkdirs();
						pf.createNewFile();
					} else {
						// An existing file with the same name is deleted and recreated empty
						// before the camera writes to it.
						if (pf.delete())
							pf.createNewFile();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The file Uri is passed as EXTRA_OUTPUT, so the camera writes the photo into pf
				// rather than returning it in the result data.
				Uri uri = Uri.fromFile(pf);
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
			} else if(view.getId()==R.id.tk_picture_picker_image_source_dialog_ablum_btn) {
				// Opens any image picker; the chosen Uri comes back under REQUEST_CODE_PICK_IMAGE
				// and is resolved to a path there.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent,REQUEST_CODE_PICK_IMAGE);
			}
		}
	}
	
	private class PicturePickerGridItemCLickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Opens the picture browser at the tapped position with the current path list; its
			// edited list comes back under REQUEST_BROWSE_CODE and replaces the grid contents.
			if(mExamPictureGridAdapter!=null&&position>=0&&position<mExamPictureGridAdapter.getCount()) {
				Intent intent=new Intent(TKExamActivity.this,TKPictureBrowserActivity.class);
				intent.putExtra("browse_mode", 2);
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("urls", mExamPictureGridAdapter.getPaths());
				startActivityForResult(intent,REQUEST_BROWSE_CODE);
			}
		}
	}	
}
