/*
 * Login screen for a student app. Once storage permission is granted, it restores the saved
 * account and points URLManageUtil at the stored school server. Unless the launching intent says
 * otherwise, it also checks for an app update. Login runs as a chain of HTTP posts: credentials,
 * then the user's first role, then the user's details. Each callback either continues the chain or
 * sends a status code to handler, which on the main thread dismisses the progress dialog and shows
 * the matching toast. A completed chain stores the results in the User singleton, opens
 * MainActivity and fetches the school's textbook list, which sortTextBook groups by subject and
 * publisher. The update path can show AppUpdateDialog, whose callbacks download the APK through
 * DLManager, report progress via progressHandler and launch the package installer.
 */
package com.aldevik.qystudent.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.aigestudio.downloader.bizs.DLManager;

import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.apijson.BasicObject;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.qystudent.R;
import com.aldevik.qystudent.activity.serveraddress.SearchSchoolActivity;
import com.aldevik.qystudent.base.BaseActivity;
import com.aldevik.qystudent.model.AppVersion;
import com.aldevik.qystudent.model.LoginInfo;
import com.aldevik.qystudent.model.TextBookInfo;
import com.aldevik.qystudent.model.TextBookSubject;
import com.aldevik.qystudent.model.TextBookVersion;
import com.aldevik.qystudent.model.UserInfo;
import com.aldevik.qystudent.model.UserRoleInfo;
import com.aldevik.qystudent.model.serveraddress.SchoolUrlBean;
import com.aldevik.qystudent.utils.ApkDownLoadListener;
import com.aldevik.qystudent.utils.Constants;
import com.aldevik.qystudent.utils.ServerResult;
import com.aldevik.qystudent.utils.Tool;
import com.aldevik.qystudent.utils.URLManageUtil;
import com.aldevik.qystudent.utils.User;
import com.aldevik.qystudent.view.AppUpdateDialog;
import com.aldevik.qystudent.view.CMProgressDialog;
import com.aldevik.tikulibrary.tiku.entity.TKUser;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity implements View.OnClickListener, AppUpdateDialog.ConfirmDownloadListener {
	/**
	 * Intent extra read with a default of true, so an intent without it still triggers the update
	 * check; passing false skips it.
	 */
	public static final String NEED_TO_CHECK_UPDATE = "need_to_check_update";// 是否需要检测更新
	// 登录请求
	private final int LOGIN_REQUEST_SUCCESS = 1;
	/**
	 * These are what values for handler messages; the network callbacks never touch views and
	 * instead send one of these codes, which handleMessage acts on.
	 */
	private final int LOGIN_REQUEST_FAILED = 2;
	// 获取用户角色信息
	private final int GET_USER_ROLE_SUCCESS = 3;
	private final int GET_USER_ROLE_FAILED = 4;
	private final int GET_USER_ROLE_NULL = 5;
	private final int LOGIN_ROLE_ERROR = 6;
	// 获取用户详细信息
	private final int GET_USER_INFO_SUCCESS = 7;
	private final int GET_USER_INFO_FAILED = 8;
	private final int GET_USER_INFO_NULL = 9;
	// 版本更新
	private final int CHECK_UPDATE_SUCCESS = 1001;
	private final int CHECK_UPDATE_FAILED = 1002;
	private final int GET_TEXT_BOOK_INFO_SUCCESS = 1003;
	private final int GET_TEXT_BOOK_INFO_FAILED = 1004;
	private final int GET_TEXT_BOOK_INFO_NULL = 1005;
	// 登录错误
	private final int LOGIN_ERROR = 60111;
	/**
	 * Server result codes, matched in the LOGIN_REQUEST_FAILED branch against the parsed result of
	 * a rejected login. LOGIN_ACCOUNT_NULL (-2) is produced locally when a successful reply
	 * carries no login data. A value of -1 marks a transport failure or an empty reply.
	 */
	private final int LOGIN_PWD = 31002;
	private final int LOGIN_ACCOUNT = 31001;
	private final int LOGIN_ACCOUNT_DISABLE = 31004;
	private final int LOGIN_ACCOUNT_INACTIVE = 31003;
	private final int LOGIN_ACCOUNT_OVERDUE = 31005;
	private final int LOGIN_NOT_FOUND_DATA = 20101;
	private final int LOGIN_ACCOUNT_NULL = -2;
	// 权限申请
	private final int WRITE_EXTERNAL_STORAGE_CODE = 100;

	/**
	 * Assigned only once storage permission is granted, in requestPermission or
	 * onRequestPermissionsResult; saveInfo writes through it.
	 */
	private SharedPreferences sp;
	private Button btnLogin;
	private CMProgressDialog checkUpdateDialog;// 检查更新对话框
	private AutoCompleteTextView actAccount;
	private EditText etPassword;
	private TextView tvSchoolInfo;
	private TextView tvVersionName;
	private CMProgressDialog waitingDialog;
	/**
	 * These three are filled in turn by the login, role and user-info callbacks and handed to User
	 * in saveInfo.
	 */
	private UserInfo userInfo;
	private UserRoleInfo userRoleInfo;
	private LoginInfo loginInfo;
	/**
	 * Newest version from the update check; while it is still null, onClick skips the
	 * forced-update gate.
	 */
	private AppVersion appVersion;
	// 当前版本号和版本名
	private String curVersionName="1.0";
	/**
	 * Fallbacks kept if the package lookup in getCurrentVersion fails; curVersionCode is compared
	 * with the major number of the server's version string.
	 */
	private int curVersionCode=1;
	private AppUpdateDialog updateDialog;
	/**
	 * Single worker thread used only by getBookList and shut down in onDestroy.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Created on the main thread together with the activity, so handleMessage runs there. Each
	 * branch first closes the dialog that the matching request opened.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_REQUEST_SUCCESS:
				// saveInfo puts the user into User before sending this message, so getUserInfo()
				// here returns the user who just logged in; its id is passed to TKUser as a
				// string.
				TKUser.setUserId(User.getInstance().getUserInfo().getUserId() + "");
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				break;
			case LOGIN_REQUEST_FAILED:
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				// obj is either a boxed Integer (-1, -2 or a parsed server code) or a String; any
				// other type leaves status at 0, which falls through to the generic failure text.
				// Example: result "31002" is parsed to 31002, matches LOGIN_PWD, focuses the
				// password field and shows the wrong-password text.
				Object result = msg.obj;
				int status = 0;
				if (result.getClass() == String.class) {
					status = Integer.valueOf((String) result);
				} else if (result.getClass() == Integer.class) {
					status = (Integer) result;
				}
				// A status of -1 means there was no usable reply, so a request-failed prompt is
				// shown instead of a login error.
				if (status != -1) {
					int tagId = R.string.login_http_login_fail_toast;
					// Focus moves to the field the code refers to: the account field for account
					// problems and the password field for LOGIN_PWD. Codes not listed keep the
					// generic login-failure text.
					switch (status) {
					case LOGIN_ERROR:
						tagId = R.string.login_http_login_error;
						break;
					case LOGIN_ACCOUNT:
						actAccount.requestFocus();
						tagId = R.string.login_http_Login_ACCOUNT;
						break;
					case LOGIN_PWD:
						etPassword.requestFocus();
						tagId = R.string.login_http_Login_PWD;
						break;
					case LOGIN_ACCOUNT_DISABLE:
						actAccount.requestFocus();
						tagId = R.string.login_http_ACCOUNT_DISABLE;
						break;
					case LOGIN_ACCOUNT_INACTIVE:
						actAccount.requestFocus();
						tagId = R.string.login_http_ACCOUNT_INACTIVE;
						break;
					case LOGIN_ACCOUNT_OVERDUE:
						actAccount.requestFocus();
						tagId = R.string.login_http_ACCOUNT_OVERDUE;
						break;
					case LOGIN_ACCOUNT_NULL:
						actAccount.requestFocus();
						tagId = R.string.login_http_ACCOUNT_NULL;
						break;
					case LOGIN_NOT_FOUND_DATA:
						tagId = R.string.base_data_exception;
						break;
					default:
						break;
					}
					Toast.makeText(mContext,
							getResources().getString(tagId), Toast.LENGTH_SHORT)
					.show();
				} else {
					Toast.makeText(
							mContext,
							getResources().getString(
									R.string.prompt_request_falsed),
									Toast.LENGTH_SHORT).show();
				}
				break;
				// 获取用户角色信息
			case GET_USER_ROLE_SUCCESS:
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				break;
			case GET_USER_ROLE_FAILED:
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				Toast.makeText(
						mContext,
						getResources().getString(
								R.string.login_http_get_user_role_failed),
								Toast.LENGTH_SHORT).show();
				break;
			case GET_USER_ROLE_NULL:
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				Toast.makeText(mContext,
						getResources().getString(R.string.login_http_get_user_role_null),
						Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_ROLE_ERROR:
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				Toast.makeText(mContext,
						getResources().getString(R.string.login_role_error),
						Toast.LENGTH_SHORT).show();
				break;
				// 获取用户详细信息
			case GET_USER_INFO_SUCCESS:
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				// userRoleInfo was set earlier in the chain by getUserRole; its school id selects
				// the textbook list to load.
				getBookList(userRoleInfo.getSchoolId());
				break;
			case GET_USER_INFO_FAILED:
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				Toast.makeText(
						mContext,
						getResources().getString(
								R.string.login_http_get_user_info_failed),
								Toast.LENGTH_SHORT).show();
				break;
			case GET_USER_INFO_NULL:
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				Toast.makeText(mContext,
						getResources().getString(R.string.login_http_get_user_info_null),
						Toast.LENGTH_SHORT).show();
				break;
				// 版本更新
			case CHECK_UPDATE_FAILED:
				// The update check uses its own progress dialog, separate from waitingDialog.
				if (checkUpdateDialog != null && checkUpdateDialog.isShowing()) {
					checkUpdateDialog.dismiss();
				}
				Toast.makeText(mContext, R.string.check_update_failed_tag,
						Toast.LENGTH_SHORT).show();
				break;
			// Also sent when the server reports no newer version or returns an empty list.
			case CHECK_UPDATE_SUCCESS:
				if (checkUpdateDialog != null && checkUpdateDialog.isShowing()) {
					checkUpdateDialog.dismiss();
				}
				break;
			// The textbook codes only close the dialog; on success, saveTextBook has already
			// stored the data in User before this message.
			case GET_TEXT_BOOK_INFO_SUCCESS:
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				break;
			case GET_TEXT_BOOK_INFO_FAILED:
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				break;
			case GET_TEXT_BOOK_INFO_NULL:
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is not the root of its task it closes at once without inflating the
		// layout, so initView and the permission flow never run.
		if (!isTaskRoot()) {
			finish();
		} else {
			setContentView(R.layout.activity_login);
			initView();
		}
	}

	/**
	 * Binds views, installs the space filter and builds the three dialogs, then starts the
	 * permission flow. The dialogs must exist first because that flow may call updateAppCheck,
	 * which shows checkUpdateDialog.
	 */
	public void initView() {
		btnLogin = (Button) findViewById(R.id.btnLogin);
		actAccount = (AutoCompleteTextView) findViewById(R.id.actAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);
		tvSchoolInfo = (TextView) findViewById(R.id.tvSchoolInfo);
		tvVersionName = (TextView) findViewById(R.id.tvVersionName);
		actAccount.setFilters(new InputFilter[] { inputFilter });
		etPassword.setFilters(new InputFilter[] { inputFilter });
		tvVersionName.setText(Tool.getVersionName(mContext));

		btnLogin.setOnClickListener(this);
		tvSchoolInfo.setOnClickListener(this);
		waitingDialog = new CMProgressDialog(mContext);
		// The back key can cancel this dialog but touching outside cannot; while it shows,
		// onKeyDown also cancels pending requests.
		waitingDialog.setCancelable(true);
		waitingDialog.setCanceledOnTouchOutside(false);
		waitingDialog.setPrompt(mContext.getResources().getString(R.string.login_logining_tag));
		checkUpdateDialog = new CMProgressDialog(mContext);
		checkUpdateDialog.setCancelable(true);
		checkUpdateDialog.setCanceledOnTouchOutside(true);
		checkUpdateDialog.setPrompt(mContext.getResources().getString(R.string.checking_update_tag));
		// 更新
		updateDialog = new AppUpdateDialog(LoginActivity.this);
		updateDialog.setCancelable(true);
		updateDialog.setCanceledOnTouchOutside(false);
		// This activity receives onDownload and onCancelDownload from the dialog.
		updateDialog.setConfirmDownloadListener(LoginActivity.this);

		requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE_CODE);
	}

	/**
	 * Either asks for the permission and continues in onRequestPermissionsResult, or, if it is
	 * already granted, does the same setup that callback does: restore the saved account and
	 * password, apply the server URLs and optionally check for updates.
	 */
	private void requestPermission(String permission, int requestCode) {
		if(!Tool.isGranted(mContext, permission)){
			ActivityCompat.requestPermissions(LoginActivity.this, new String[]{permission}, requestCode);
		}else{
			sp = getSharedPreferences("com.aldevik.qystudent.information", MODE_PRIVATE);
			actAccount.setText(sp.getString("login_account", ""));
			etPassword.setText(sp.getString("login_password", ""));
			setUrlBySP();
			// getCurrentVersion must run first so that updateAppCheck compares against the
			// installed versionCode.
			if(getIntent().getBooleanExtra(NEED_TO_CHECK_UPDATE,true)){
				getCurrentVersion();
				updateAppCheck();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == WRITE_EXTERNAL_STORAGE_CODE){
			// An empty result array counts as denial, and the screen closes.
			if(grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED){
				Toast.makeText(mContext, getResources().getString(R.string.permission_no_permission), Toast.LENGTH_SHORT).show();
				finish();
			}else{
				// Same steps as the granted branch of requestPermission.
				sp = getSharedPreferences("com.aldevik.qystudent.information", MODE_PRIVATE);
				actAccount.setText(sp.getString("login_account", ""));
				etPassword.setText(sp.getString("login_password", ""));
				setUrlBySP();
				if(getIntent().getBooleanExtra(NEED_TO_CHECK_UPDATE,true)){
					getCurrentVersion();
					updateAppCheck();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the dialogs are closed here; pending requests keep running and their messages still
		// reach handler.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
		if (checkUpdateDialog != null && checkUpdateDialog.isShowing()) {
			checkUpdateDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Per ExecutorService.shutdown, tasks already queued still run, but no new ones are
		// accepted.
		executor.shutdown();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvSchoolInfo:
			Intent intent = new Intent();
			intent.setClass(mContext, SearchSchoolActivity.class);
			// Request code 101 is matched in onActivityResult to read the chosen school.
			startActivityForResult(intent, 101);
			break;
		case R.id.btnLogin:
			if(Tool.isNetworkAvailable(mContext)){
			// Forced-update gate: only the part of the server version before the first dot is
			// compared. Example: "4.1" gives 4; if isForce is true and the installed versionCode
			// is 3, login is refused with a toast.
			if(appVersion != null && appVersion.getVersion() != null){
				int appVersionCode;
				String ver = appVersion.getVersion();
				if (ver.contains(".")) {
					appVersionCode = Integer.parseInt(ver.substring(0, ver.indexOf(".")));
				} else {
					appVersionCode = Integer.parseInt(ver);
				}
				if(appVersion.isForce() && curVersionCode < appVersionCode){
					Toast.makeText(mContext,R.string.please_update_to_latest_version,Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Both fields are trimmed before validation.
			String account = actAccount.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			doLogin(account, password);
			}else{
				Toast.makeText(this, R.string.network_unuseful, Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	/**
	 * Reads server addresses from preferences, falling back to built-in defaults, and passes them
	 * to URLManageUtil; a stored port gets a leading colon. Example: a stored port "8080" appends
	 * ":8080" to the base URL, while an empty port appends nothing.
	 */
	private void setUrlBySP() {
		// URL地址
			String base_url = sp.getString("base_url", "http://test.school-server.example");
			String baseUrlPort_bySP = sp.getString("base_url_port", "");
			String base_api_url = sp.getString("base_with_api_url", "http://api.test.school-server.example");
			String baseWithApiUrlPort_bySP = sp.getString(
					"base_with_api_url_port", "");
			String schoolName = sp.getString("school_name", "");
			tvSchoolInfo.setText(schoolName);
			if (!TextUtils.isEmpty(baseUrlPort_bySP)) {
				baseUrlPort_bySP = ":" + baseUrlPort_bySP;
			}
			if (!TextUtils.isEmpty(baseWithApiUrlPort_bySP)) {
				baseWithApiUrlPort_bySP = ":" + baseWithApiUrlPort_bySP;
			}
			URLManageUtil.getInstance().updateUrl(base_url + baseUrlPort_bySP, base_api_url+baseWithApiUrlPort_bySP);
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle;
		// Only RESULT_OK results are read; request 101 expects a SchoolUrlBean under "school_info"
		// and shows its name.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				bundle = data.getExtras();
				SchoolUrlBean schoolUrlBean = (SchoolUrlBean) bundle.get("school_info");
				if(schoolUrlBean != null){
					tvSchoolInfo.setText(schoolUrlBean.getName());
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the login dialog is up, back closes it, cancels every pending HttpUtil request and
		// consumes the key. Otherwise the activity finishes and the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
				HttpUtil.cancelAllRequests();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true only when the account is non-empty and the password has at least six
	 * characters. Checks run in order, and only the first failure gets a toast. Example: account
	 * "s1" with password "abc12" (five characters) shows the six-character message and returns
	 * false.
	 */
	public boolean checkInput(String account, String password) {
		boolean isPass = false;
		Resources res = getResources();

		if (account.isEmpty()) {
			Toast.makeText(mContext, res.getString(R.string.login_enter_account),
					Toast.LENGTH_SHORT).show();
		} else if (password.isEmpty()) {
			Toast.makeText(mContext, res.getString(R.string.login_enter_password),
					Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6) {
			Toast.makeText(mContext, res.getString(R.string.login_password_more_than_six),
					Toast.LENGTH_SHORT).show();
		} else {
			isPass = true;
		}
		return isPass;
	}

	// 登录
	public void doLogin(String account, String password) {
		// onClick passes both values already trimmed.
		if (checkInput(account, password)) {
			if(waitingDialog != null){
				if(!waitingDialog.isShowing()){
					waitingDialog.show();
				}
			}
			// The password is sent as the MD5 of the password with a fixed suffix appended.
			final String url = URLManageUtil.getInstance().getLoginURl();
			// 构建请求参数
			RequestParams params = URLManageUtil.getInstance().getLoginParams(account,Tool.getMD5(password + "{PASSWORD_SALT_PLACEHOLDER}"));
			// 进行网络请求
			HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					// An empty body is reported like a transport failure, as -1.
					if (responseString == null
							|| TextUtils.isEmpty(responseString)) {
						handler.sendMessage(handler.obtainMessage(LOGIN_REQUEST_FAILED, -1));
					} else {
						BasicObject<LoginInfo> basicObject = new BasicObject<LoginInfo>();
						basicObject.fromJson(responseString, LoginInfo.class);
						// When the server rejects the login, this result string is parsed as an
						// int code for LOGIN_REQUEST_FAILED; a null result becomes -1.
						String result = basicObject.getResult();
						// 请求处理成功
						if (ServerResult.isRequestSuccess(result)) {
							loginInfo = basicObject.getData();
							// Integer.toString never returns null or an empty string, so only a
							// null loginInfo leads to LOGIN_ACCOUNT_NULL.
							if (loginInfo != null
									&& Integer.toString(loginInfo.getUserId()) != null
									&& !TextUtils.isEmpty(Integer.toString(loginInfo.getUserId()))) {
								// Continues the chain while waitingDialog stays up.
								getUserRole(loginInfo.getUserId());
							} else {
								handler.sendMessage(handler.obtainMessage(LOGIN_REQUEST_FAILED, LOGIN_ACCOUNT_NULL));
							}
						} else {
							// 请求处理失败
							handler.sendMessage(handler.obtainMessage(LOGIN_REQUEST_FAILED, result != null?
									Integer.parseInt(result): -1));
						}
					}
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					// Any HTTP failure maps to -1, the request-failed prompt.
					handler.sendMessage(handler.obtainMessage(LOGIN_REQUEST_FAILED, -1));
				}
			});
		}
	}

	// 获取角色信息
	public void getUserRole(int userId) {
		// Shows the dialog only if it is not already up, so a call from doLogin's callback keeps
		// the same dialog.
		if(waitingDialog != null){
			if(!waitingDialog.isShowing()){
				waitingDialog.show();
			}
		}
		final String url = URLManageUtil.getInstance().getRoleInfoUrl();
		RequestParams params = URLManageUtil.getInstance().getRoleInfoParams(userId);
		HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				if (responseString == null
						|| TextUtils.isEmpty(responseString)) {
					handler.sendEmptyMessage(GET_USER_ROLE_FAILED);
				} else {
					BasicList<UserRoleInfo> basicList = new BasicList<UserRoleInfo>();
					basicList.fromJson(responseString, UserRoleInfo.class);
					String result = basicList.getResult();
					// 请求处理成功
					if (ServerResult.isRequestSuccess(result)) {
						List<UserRoleInfo> userRoleInfoList = basicList.getData();
						if (userRoleInfoList == null || userRoleInfoList.isEmpty()) {
							handler.sendEmptyMessage(GET_USER_ROLE_NULL);
						} else {
							// Only the first role in the list is considered, and login continues
							// only when its code is exactly "STUDENT"; any other code sends
							// LOGIN_ROLE_ERROR.
							userRoleInfo = userRoleInfoList.get(0);
							if (userRoleInfo != null && !TextUtils.isEmpty(userRoleInfo.getCode())) {
								if (userRoleInfo.getCode().equals("STUDENT")) {
								// The user-info request is keyed by the account text in the field,
								// not by the user id.
								getUserInfo(actAccount.getText().toString().trim());
								} else {
								handler.sendEmptyMessage(LOGIN_ROLE_ERROR);
								}
							} else {
							handler.sendEmptyMessage(GET_USER_ROLE_NULL);
							}
						}
					} else {
						handler.sendEmptyMessage(GET_USER_ROLE_FAILED);
					}
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString,
						throwable);
				handler.sendEmptyMessage(GET_USER_ROLE_FAILED);
			}
		});
		
	}
	// 获取用户信息
	public void getUserInfo(String username) {
		if(waitingDialog != null){
			if(!waitingDialog.isShowing()){
				waitingDialog.show();
			}
		}
		final String url = URLManageUtil.getInstance().getUserInfoUrl();
		RequestParams params = URLManageUtil.getInstance().getUserInfoParams(username);
		HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				if (responseString == null
						|| TextUtils.isEmpty(responseString)) {
					handler.sendEmptyMessage(GET_USER_INFO_FAILED);
				} else {
					BasicObject<UserInfo> basicObject = new BasicObject<UserInfo>();
					basicObject.fromJson(responseString, UserInfo.class);
					String result = basicObject.getResult();
					// 请求处理成功
					if (ServerResult.isRequestSuccess(result)) {
						userInfo = basicObject.getData();
						// The role is checked again on the user-info reply; a non-student stops
						// the chain with LOGIN_ROLE_ERROR.
						if (userInfo != null && !TextUtils.isEmpty(userInfo.getRole())) {
							if (userInfo.getRole().equals("STUDENT")) {
								// This message is queued before the LOGIN_REQUEST_SUCCESS that
								// saveInfo sends, so handler starts getBookList first.
								handler.sendEmptyMessage(GET_USER_INFO_SUCCESS);
								saveInfo();
							} else {
								handler.sendEmptyMessage(LOGIN_ROLE_ERROR);
							}
						} else {
							handler.sendEmptyMessage(GET_USER_INFO_NULL);
						}
					} else {
						handler.sendEmptyMessage(GET_USER_INFO_FAILED);
					}
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString,
						throwable);
				handler.sendEmptyMessage(GET_USER_INFO_FAILED);
			}
		});
	}

	/**
	 * Publishes the three login results to User, keeps the account name for the next launch and
	 * deletes any stored password, then opens MainActivity and closes this screen. It needs
	 * userInfo from getUserInfo and sp from the permission flow.
	 */
	public void saveInfo() {
		User.getInstance().setLoginInfo(loginInfo);
		User.getInstance().setUserRoleInfo(userRoleInfo);
		User.getInstance().setUserInfo(userInfo);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("login_account", actAccount.getText().toString().trim());
		editor.remove("login_password");
		editor.apply();
		handler.sendEmptyMessage(LOGIN_REQUEST_SUCCESS);
		startActivity(new Intent(mContext, MainActivity.class));
		finish();
	}
	/**
	 * 获取当前版本信息
	 */
	private void getCurrentVersion(){
		try {
			// Flags of 0 request only basic package info, which is enough for the version name and
			// code.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
			curVersionName = packageInfo.versionName;//当前版本名称
			curVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}
	/**
	 * 检测应用更新
	 * 
	 */
	private void updateAppCheck() {
		if (checkUpdateDialog != null && !checkUpdateDialog.isShowing()) {
			checkUpdateDialog.show();
		}
		final String url = URLManageUtil.getInstance().getUpdateApplicationUrl();
		RequestParams params = URLManageUtil.getInstance().getUpdateApplicationUrlParams();
		// HttpUtil.APP_KEY is a shared static; it is switched for this request and set back in
		// both onSuccess and onFailure.
		HttpUtil.APP_KEY = "UPDATE_APP_KEY_PLACEHOLDER";
		HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				HttpUtil.APP_KEY = "DEFAULT_APP_KEY_PLACEHOLDER";
				if (responseString == null || TextUtils.isEmpty(responseString)) {
					handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
				} else {
					BasicList<AppVersion> basicList = new BasicList<AppVersion>();
					basicList.fromJson(responseString,
							AppVersion.class);
					String result = basicList.getResult();
					if (ServerResult.isRequestSuccess(result)) {
						// An empty version list means nothing newer and is reported as success.
						if (basicList.getData().size() > 0) {
							appVersion = basicList.getData().get(0);
							if (appVersion != null) {
								// The try turns parse errors in the version string, and null
								// version or release-date values, into CHECK_UPDATE_FAILED.
								try {
									int appVersionCode;
									String ver = appVersion.getVersion();
									if (ver.contains(".")) {
										// Same major-number rule as onClick: "2.5" gives 2.
										appVersionCode = Integer.parseInt(ver.substring(0, ver.indexOf(".")));
									} else {
										appVersionCode = Integer.parseInt(ver);
									}
									// Only a strictly greater major number opens the update
									// dialog; an equal or lower number counts as up to date.
									if (appVersionCode > curVersionCode) {
										if (updateDialog != null) {
											String url = appVersion.getSetupFile();
											if(url !=null && !TextUtils.isEmpty(url)){
												if (checkUpdateDialog != null
														&& checkUpdateDialog.isShowing()) {
													checkUpdateDialog.dismiss();
												}
												// Mode choice: forced update when isForce is set,
												// otherwise the wifi or non-wifi mode depending on
												// Tool.isWifi.
												if(appVersion != null){
													//强制更新
													if(appVersion.isForce()){
														updateDialog.setDialogMode(AppUpdateDialog.DIALOG_MODE_FORCE_UPDATE);
													}else{
														//wifi自动下载，非wifi询问下载
														if(Tool.isWifi(mContext)){
															updateDialog.setDialogMode(AppUpdateDialog.DIALOG_MODE_WIFI);
														}else{
															updateDialog.setDialogMode(AppUpdateDialog.DIALOG_MODE_NO_WIFI);
														}
													}
												}
												updateDialog.setMessage(appVersion.getDescription());
												String date = appVersion.getReleaseDate();
												// The release date is cut to its first ten
												// characters; shorter strings are shown whole.
												updateDialog.setFileStatus(appVersion.getPackageSize(), date.length() > 10
														? date.substring(0, 10) : date);
												updateDialog.show();
											} else {
												// A newer version with no setup-file URL is treated
												// as a failed check.
												handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
											}
										} else {
											handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
										}
									} else {
										// 当前版本为最新版本
										handler.sendEmptyMessage(CHECK_UPDATE_SUCCESS);
									}
								} catch (Exception e) {
									handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
								}
							} else {
								handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
							}
						} else {
							// 当前版本为最新版本
							handler.sendEmptyMessage(CHECK_UPDATE_SUCCESS);
						}
					} else {
						handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
					}
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString,
						throwable);
				HttpUtil.APP_KEY = "DEFAULT_APP_KEY_PLACEHOLDER";
				handler.sendEmptyMessage(CHECK_UPDATE_FAILED);
			}
		});
	}
	/**
	 * Rejects an insertion whose source is exactly one space by returning "", and accepts
	 * everything else by returning null. Pasted text that contains spaces but is longer than one
	 * character passes unchanged.
	 */
	private InputFilter inputFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			return source.equals(" ") ? "" : null;
		}
	};
	private String downloadFolder = null;
	private String fileName = null;
	// 防止下载按钮被连续点击
	private long lastClickTime = 0;
	@Override
	public void onDownload() {
		// appVersion was set by updateAppCheck before the dialog could be shown.
		String apkUrl = appVersion.getSetupFile();
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// Clicks within 2000 ms of the last accepted one are ignored; because lastClickTime starts
		// at 0, the first click always passes. Example: after a click accepted at t, a click at
		// t+1500 is only logged, while one at t+2500 starts a new download.
		if (currentTime - lastClickTime > 2 * 1000) {
			lastClickTime = currentTime;
			downloadApk(apkUrl);
		} else {
			Log.i("appUpdate", "多次点击");
		}

	}
	@Override
	public void onCancelDownload() {
		String apkUrl = appVersion.getSetupFile();
		// Cancels by the same URL used to start the download, then lets the dialog be dismissed
		// again.
		DLManager.getInstance(mContext).dlCancel(apkUrl);
		updateDialog.setCancelable(true);
	}

	/**
	 * Locks the dialog in downloading mode until onStop, onFinish or onError makes it cancelable
	 * again.
	 */
	public void downloadApk(String apkUrl) {
		updateDialog.setCancelable(false);
		updateDialog.setDialogMode(AppUpdateDialog.DIALOG_MODE_DOWNLOADING);
		// The file name is the app name, then "_" and a timestamp, then ".apk"; if getTodayString
		// returns null, the timestamp part is left out.
		String dateString = Tool.getTodayString("yyyyMMddHHmmss") == null ? ""
				: "_" + Tool.getTodayString("yyyyMMddHHmmss");
		fileName = getResources().getString(R.string.app_name) + dateString +".apk"; // 文件名前缀等于app的名字
		Log.i("appUpdate", "apk文件fileName" + ":" + fileName);
		downloadFolder = Constants.FILE_APK_DIR;
		File file = new File(downloadFolder);
		// Only the parent directory of FILE_APK_DIR is created here.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		DLManager.getInstance(mContext).dlStart(apkUrl, downloadFolder,
				fileName, false, new ApkDownLoadListener() {

			@Override
			public void onPrepare() {
				super.onPrepare();
			}

			@Override
			public void onStart(String fileName, String realUrl,
					int fileLength) {
				super.onStart(fileName, realUrl, fileLength);
			}

			@Override
			public void onProgress(int progress, int download) {
				super.onProgress(progress, download);
				// progress is the total and download is the amount so far; the guard skips a total
				// of zero. Example: 512 of 2048 gives 0.25, which is sent as 25.
				if (progress > 0) {
					float percent = (float) download / progress;
					// Progress goes through progressHandler so that updateDialog is updated on
					// that handler's thread, whichever thread calls this.
					progressHandler.sendMessage(progressHandler.obtainMessage(0,
							(int) (percent * 100)));
					Log.i("appUpdate", "apk文件percent:" + percent);
					Log.i("appUpdate", "当前进度= " + download);
					Log.i("appUpdate", "总的进度= " + progress);
				}

			}
				@Override
				public void onStop(int progress) {
					super.onStop(progress);
					updateDialog.setCancelable(true);
				}

				@Override
				public void onFinish(File file) {
					super.onFinish(file);
					updateDialog.setCancelable(true);
					// The dialog closes before the installer is launched with the downloaded file.
					updateDialog.dismiss();
					installApk(file.getAbsolutePath());
				}

				@Override
				public void onError(int status, String error) {
					super.onError(status, error);
					updateDialog.setCancelable(true);
				}
			});
		}
	/**
	 * Created on the main thread together with the activity; message what 0 carries an Integer
	 * percent for updateDialog.
	 */
	Handler progressHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case 0:
					updateDialog.setProgress((Integer) message.obj);
			}
			return true;
		}
	});

	public void installApk(String filePath) {
		File apkFile = new File(filePath);
		if (!apkFile.exists()) {
			Log.i("appUpdate", "apk文件不存在");
			Log.i("appUpdate", "apk文件filePath" + ":" + filePath);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data;
			if(Build.VERSION.SDK_INT >= 24){
				// setFlags replaces any existing flags with the read grant alone.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				data = FileProvider.getUriForFile(mContext,"com.aldevik.qystudent.provider",apkFile);
			} else {
				data = Uri.fromFile(apkFile);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.setDataAndType(data,"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}
	/**
	 * The executor thread only posts back to handler, so the request itself is issued on the main
	 * thread. The reply ends in saveTextBook and a GET_TEXT_BOOK_INFO_* message.
	 */
	public void getBookList(final int schoolId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						final String url = URLManageUtil.getInstance().getTextbookSchoolListUrl();
						RequestParams params = URLManageUtil.getInstance().getTextbookSchoolListParams(schoolId);
						HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								super.onSuccess(statusCode, headers, responseString);
								if (responseString == null
										|| TextUtils.isEmpty(responseString)) {
									handler.sendEmptyMessage(GET_TEXT_BOOK_INFO_FAILED);
								} else {
									BasicList<TextBookInfo> basicList = new BasicList<TextBookInfo>();
									basicList.fromJson(responseString, TextBookInfo.class);
									String result = basicList.getResult();
									// 请求处理成功
									if (ServerResult.isRequestSuccess(result)) {
										ArrayList<TextBookInfo> textBookInfos = (ArrayList<TextBookInfo>) basicList.getData();
										if (textBookInfos == null || textBookInfos.isEmpty()) {
											handler.sendEmptyMessage(GET_TEXT_BOOK_INFO_NULL);
										} else {
											// Stored before the success message is sent.
											saveTextBook(textBookInfos);
											handler.sendEmptyMessage(GET_TEXT_BOOK_INFO_SUCCESS);
										}
									} else {
										handler.sendEmptyMessage(GET_TEXT_BOOK_INFO_FAILED);
									}
								}
							}

							@SuppressWarnings("deprecation")
							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								super.onFailure(statusCode, headers, responseString,
										throwable);
								handler.sendEmptyMessage(GET_TEXT_BOOK_INFO_FAILED);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Replaces the subject tree held in User with the grouping of this reply.
	 */
	public void saveTextBook(ArrayList<TextBookInfo> textBookInfos) {
		ArrayList<TextBookSubject> textBookSubjects = sortTextBook(textBookInfos);
		User.getInstance().setTextBookSubject(textBookSubjects);
	}

	/**
	 * Groups books into subject, then publisher version, then books, keeping the order in which
	 * each subject and publisher first appears. Example: (Math,A), (Math,B), (Math,A), (English,A)
	 * gives Math with A holding two books and B holding one, followed by English with A holding
	 * one.
	 */
	public ArrayList<TextBookSubject> sortTextBook(ArrayList<TextBookInfo> textBookInfos) {
		ArrayList<TextBookSubject> textBookSubjects = new ArrayList<TextBookSubject>();
		// Null or empty input returns an empty list without logging.
		if (textBookInfos == null || textBookInfos.isEmpty()) return textBookSubjects;
		try {
			for (TextBookInfo textBookInfo : textBookInfos) {
				String textBookInfoSubjectName = textBookInfo.getSubjectName();
				String textBookInfoPublishName = textBookInfo.getPublishName();
				// Missing names are replaced by fixed labels, and a missing subject also gets code
				// "-1", so all such books group together.
				if (TextUtils.isEmpty(textBookInfoSubjectName)) {
					textBookInfoSubjectName = "科目错误";
					textBookInfo.setSubjectName(textBookInfoSubjectName);
					textBookInfo.setSubjectCode("-1");
				}
				if (TextUtils.isEmpty(textBookInfoPublishName)) {
					textBookInfoPublishName = "版本错误";
					textBookInfo.setPublishName(textBookInfoPublishName);
				}
				// The first book creates the first subject with a single version; this is the same
				// structure as the new-subject branch below.
				if (textBookSubjects.isEmpty()) {
					TextBookSubject textbookSubject = new TextBookSubject();
					ArrayList<TextBookVersion> textBookVersions = new ArrayList<TextBookVersion>();
					TextBookVersion textBookVersion = new TextBookVersion();
					ArrayList<TextBookInfo> textBookInfoList = new ArrayList<TextBookInfo>();
					textBookInfoList.add(textBookInfo);
					textBookVersion.setPublishName(textBookInfo.getPublishName());
					textBookVersion.setTextBookInfos(textBookInfoList);
					textBookVersions.add(textBookVersion);
					textbookSubject.setSubjectName(textBookInfo.getSubjectName());
					textbookSubject.setSubjectCode(textBookInfo.getSubjectCode());
					textbookSubject.setTextBookVersions(textBookVersions);
					textBookSubjects.add(textbookSubject);
				} else {
					boolean containSubjectName = false;
					for (int i = 0; i < textBookSubjects.size(); i++) {
						TextBookSubject textBookSubject = textBookSubjects.get(i);
						// The subject is matched by name; inside it, the publisher is matched by
						// name and the book appended, or else a new version is created.
						if (textBookSubject.getSubjectName().equals(textBookInfoSubjectName)) {
							containSubjectName = true;
							ArrayList<TextBookVersion> textBookVersions = textBookSubject.getTextBookVersions();
							// If the matched subject has no version list, break leaves
							// containSubjectName true and no entry is added for this book.
							if (textBookVersions == null || textBookVersions.isEmpty()) {
								break;
							} else {
							boolean containPublishName = false;
							for (int j = 0; j < textBookVersions.size(); j++) {
								TextBookVersion textBookVersion = textBookVersions.get(j);
								if (textBookVersion.getPublishName().equals(textBookInfoPublishName)) {
									containPublishName = true;
									if (textBookVersion.getTextBookInfos() != null) {
										ArrayList<TextBookInfo> textBookInfoList = textBookVersion.getTextBookInfos();
										textBookInfoList.add(textBookInfo);
									} else {
										ArrayList<TextBookInfo> textBookInfoList = new ArrayList<TextBookInfo>();
										textBookInfoList.add(textBookInfo);
										textBookVersion.setTextBookInfos(textBookInfoList);
									}
									// This break leaves only the publisher loop; the subject loop
									// goes on over the remaining subjects.
									break;
								}
							}
							if (!containPublishName) {
								TextBookVersion textBookVersion = new TextBookVersion();
								ArrayList<TextBookInfo> textBookInfoList = new ArrayList<TextBookInfo>();
								textBookInfoList.add(textBookInfo);
								textBookVersion.setPublishName(textBookInfo.getPublishName());
								textBookVersion.setTextBookInfos(textBookInfoList);
								textBookVersions.add(textBookVersion);
								break;
							}
						}
					}
				}
					// No subject matched, so a new subject holding one version with this book is
					// appended.
					if (!containSubjectName) {
						TextBookSubject textbookSubject = new TextBookSubject();
						ArrayList<TextBookVersion> textBookVersions = new ArrayList<TextBookVersion>();
						TextBookVersion textBookVersion = new TextBookVersion();
						ArrayList<TextBookInfo> textBookInfoList = new ArrayList<TextBookInfo>();
						textBookInfoList.add(textBookInfo);
						textBookVersion.setPublishName(textBookInfo.getPublishName());
						textBookVersion.setTextBookInfos(textBookInfoList);
						textBookVersions.add(textBookVersion);
						textbookSubject.setSubjectName(textBookInfo.getSubjectName());
						textbookSubject.setSubjectCode(textBookInfo.getSubjectCode());
						textbookSubject.setTextBookVersions(textBookVersions);
						textBookSubjects.add(textbookSubject);
					}
				}
			}
		} catch (Exception e) {
			// Any exception returns the groups built so far.
			e.printStackTrace();
			return textBookSubjects;
		}
		// The list is non-empty here because the input was non-empty and the first book always
		// creates a subject.
		Log.i("output",textBookSubjects.get(0).getSubjectName());
		return textBookSubjects;
	}
}
