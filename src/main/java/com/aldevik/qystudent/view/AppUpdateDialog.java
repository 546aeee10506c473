/*
 * Shows an app update offer in one inflated layout and switches it between four states with
 * setDialogMode: forced update, downloading, no Wi-Fi and Wi-Fi. Callers fill the text with
 * setTitle, setMessage and setFileStatus, and push download progress with setProgress. Each mode
 * shows or hides the file status line, the progress panel, the no-Wi-Fi agreement panel, three
 * buttons and a divider. In no-Wi-Fi mode the agreement checkbox gates the download button. Button
 * clicks either dismiss the dialog or report to an optional ConfirmDownloadListener.
 */
package com.aldevik.qystudent.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldevik.qystudent.R;

public class AppUpdateDialog extends Dialog implements View.OnClickListener{

	/**
	 * Mode values for setDialogMode; any other int falls to the default branch and leaves every
	 * view as it was.
	 */
	public static final int DIALOG_MODE_FORCE_UPDATE =1001;
	public static final int DIALOG_MODE_DOWNLOADING = 1002;
	public static final int DIALOG_MODE_NO_WIFI =1003;
	public static final int DIALOG_MODE_WIFI =1004;
	
	
	/**
	 * Read from resources in init and used as the prefix of the file status line.
	 */
	private String appSizeHint=null;
	
	private LayoutInflater inflater;
	private View contentView;
	private TextView tvTitle, tvMessage, tvFileStatus, tvProgress, tvSize;
	private LinearLayout llDownloadProgress, llNoWifiAgreement;
	private CheckBox checkBox;
	private View divider;
	private TextView btnDownload, btnDownloadLater, btnCancelDownload;
	private ProgressBar progressBar;

	public AppUpdateDialog(Context context) {
		super(context, R.style.dialog_style);
		init(context);
	}

	private void init(Context context) {

		appSizeHint = context.getResources().getString(R.string.app_size);
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent; the dialog window takes it as its content through
		// setContentView at the end of init.
		contentView = inflater.inflate(R.layout.dialog_app_update, null);

		tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
		tvMessage = (TextView) contentView.findViewById(R.id.tvMessage);
		tvFileStatus = (TextView) contentView.findViewById(R.id.tvFileStatus);

		llDownloadProgress = (LinearLayout) contentView
				.findViewById(R.id.llDownloadProgress);

		tvProgress = (TextView) contentView.findViewById(R.id.tvProgress);
		tvSize = (TextView) contentView.findViewById(R.id.tvSize);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);

		llNoWifiAgreement = (LinearLayout) contentView
				.findViewById(R.id.llNoWifiAgreement);
		checkBox = (CheckBox) contentView.findViewById(R.id.checkBox);

		divider = contentView.findViewById(R.id.divider);

		btnDownload = (TextView) contentView.findViewById(R.id.btnDownload);
		btnDownloadLater = (TextView) contentView
				.findViewById(R.id.btnDownloadLater);
		btnCancelDownload = (TextView) contentView
				.findViewById(R.id.btnCancelDownload);

		// All three buttons share this dialog's onClick, which tells them apart by view id.
		btnDownload.setOnClickListener(this);
		btnDownloadLater.setOnClickListener(this);
		btnCancelDownload.setOnClickListener(this);
		
		// The download button starts disabled, so it stays off until the checkbox is ticked or a
		// mode that forces it on is set.
		btnDownload.setEnabled(false);
		
		// Ticking turns the download button blue and enables it, and unticking turns it gray and
		// disables it; this runs only when the checked state actually changes.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				
				if (isChecked) {
					btnDownload
							.setBackgroundResource(R.drawable.selector_blue_btn_bg);
					if (!btnDownload.isEnabled()) {
						btnDownload.setEnabled(true);
					}
				} else {
					btnDownload
							.setBackgroundResource(R.drawable.selector_gray_btn_bg);
					if (btnDownload.isEnabled()) {
						btnDownload.setEnabled(false);
					}
				}

			}
		});

		// A fully transparent window background, so only the inflated layout's own shape is
		// visible, not the default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(contentView);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setMessage(String msg) {
		tvMessage.setText(msg);
	}

	/**
	 * With size "12M" the status line reads appSizeHint, a space, "12M", a space and then
	 * updateTime, and tvSize shows "12M" after its fixed prefix.
	 */
	public void setFileStatus(String size, String updateTime) {
		tvFileStatus.setText(appSizeHint + " " + size + " "
				+ updateTime);
		tvSize.setText("共" + size);
	}

	/**
	 * The ProgressBar clamps the value to its own range, but the label does not, so 120 would show
	 * "120%".
	 */
	public void setProgress(int progress) {
		tvProgress.setText(progress + "%");
		progressBar.setProgress(progress);
	}

	/**
	 * Each mode sets the visibility of all seven views, so the result does not depend on the
	 * previous mode; the getVisibility checks only skip calls that would change nothing.
	 */
	public void setDialogMode(int mode) {

		switch (mode) {

		// Forced update offers only the download button: the later and cancel buttons and both
		// panels are hidden.
		case DIALOG_MODE_FORCE_UPDATE://强制更新
			
			if (tvFileStatus.getVisibility() != View.VISIBLE) {
				tvFileStatus.setVisibility(View.VISIBLE);
			}
			if (llDownloadProgress.getVisibility() != View.GONE) {
				llDownloadProgress.setVisibility(View.GONE);
			}
			if (llNoWifiAgreement.getVisibility() != View.GONE) {
				llNoWifiAgreement.setVisibility(View.GONE);
			}
			if (btnCancelDownload.getVisibility() != View.GONE) {
				btnCancelDownload.setVisibility(View.GONE);
			}
			if (btnDownloadLater.getVisibility() != View.GONE) {
				btnDownloadLater.setVisibility(View.GONE);
			}
			if (btnDownload.getVisibility() != View.VISIBLE) {
				btnDownload.setVisibility(View.VISIBLE);
			}
			if (divider.getVisibility() != View.VISIBLE) {
				divider.setVisibility(View.VISIBLE);
			}
			
			// The checkbox panel is hidden here, so the button is forced blue and enabled whatever
			// the checkbox state is.
			btnDownload
					.setBackgroundResource(R.drawable.selector_blue_btn_bg);
			if (!btnDownload.isEnabled()) {
				btnDownload.setEnabled(true);
			}
			
			break;

		// While downloading, only the progress panel and the cancel button are shown.
		case DIALOG_MODE_DOWNLOADING://下载中
			
			if (tvFileStatus.getVisibility() != View.GONE) {
				tvFileStatus.setVisibility(View.GONE);
			}
			if (llDownloadProgress.getVisibility() != View.VISIBLE) {
				llDownloadProgress.setVisibility(View.VISIBLE);
			}
			if (llNoWifiAgreement.getVisibility() != View.GONE) {
				llNoWifiAgreement.setVisibility(View.GONE);
			}
			if (btnCancelDownload.getVisibility() != View.VISIBLE) {
				btnCancelDownload.setVisibility(View.VISIBLE);
			}
			if (btnDownloadLater.getVisibility() != View.GONE) {
				btnDownloadLater.setVisibility(View.GONE);
			}
			if (btnDownload.getVisibility() != View.GONE) {
				btnDownload.setVisibility(View.GONE);
			}
			if (divider.getVisibility() != View.GONE) {
				divider.setVisibility(View.GONE);
			}
			
			// The download button is hidden in this mode but is still left blue and enabled.
			btnDownload
					.setBackgroundResource(R.drawable.selector_blue_btn_bg);
			if (!btnDownload.isEnabled()) {
				btnDownload.setEnabled(true);
			}
			
			break;

		// The download button's enabled state and color follow the checkbox, which starts
		// unticked, also after a mode that enabled the button.
		case DIALOG_MODE_NO_WIFI:
			
			if (tvFileStatus.getVisibility() != View.VISIBLE) {
				tvFileStatus.setVisibility(View.VISIBLE);
			}
			if (llDownloadProgress.getVisibility() != View.GONE) {
				llDownloadProgress.setVisibility(View.GONE);
			}
			if (llNoWifiAgreement.getVisibility() != View.VISIBLE) {
				llNoWifiAgreement.setVisibility(View.VISIBLE);
			}
			if (btnCancelDownload.getVisibility() != View.GONE) {
				btnCancelDownload.setVisibility(View.GONE);
			}
			if (btnDownloadLater.getVisibility() != View.VISIBLE) {
				btnDownloadLater.setVisibility(View.VISIBLE);
			}
			if (divider.getVisibility() != View.VISIBLE) {
				divider.setVisibility(View.VISIBLE);
			}
			if (btnDownload.getVisibility() != View.VISIBLE) {
				btnDownload.setVisibility(View.VISIBLE);
			}
			btnDownload.setBackgroundResource(checkBox.isChecked()
					? R.drawable.selector_blue_btn_bg : R.drawable.selector_gray_btn_bg);
			btnDownload.setEnabled(checkBox.isChecked());
						
			break;
			
		// Like forced update, but the later button is shown as well, so the user can postpone.
		case DIALOG_MODE_WIFI:
			
			if (tvFileStatus.getVisibility() != View.VISIBLE) {
				tvFileStatus.setVisibility(View.VISIBLE);
			}
			if (llDownloadProgress.getVisibility() != View.GONE) {
				llDownloadProgress.setVisibility(View.GONE);
			}
			if (llNoWifiAgreement.getVisibility() != View.GONE) {
				llNoWifiAgreement.setVisibility(View.GONE);
			}
			if (btnCancelDownload.getVisibility() != View.GONE) {
				btnCancelDownload.setVisibility(View.GONE);
			}
			if (btnDownloadLater.getVisibility() != View.VISIBLE) {
				btnDownloadLater.setVisibility(View.VISIBLE);
			}
			if (btnDownload.getVisibility() != View.VISIBLE) {
				btnDownload.setVisibility(View.VISIBLE);
			}
			if (divider.getVisibility() != View.VISIBLE) {
				divider.setVisibility(View.VISIBLE);
			}
			
			btnDownload
					.setBackgroundResource(R.drawable.selector_blue_btn_bg);
			if (!btnDownload.isEnabled()) {
				btnDownload.setEnabled(true);
			}
			
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {

		// Later only dismisses. Download calls onDownload and leaves the dialog open, so the
		// caller must switch to the downloading mode or dismiss it. Cancel calls onCancelDownload
		// and then dismisses.
		switch (v.getId()) {
		case R.id.btnDownloadLater:
			this.dismiss();
			break;
		case R.id.btnDownload:
			if (listener != null) {
				listener.onDownload();
			}
			break;
		case R.id.btnCancelDownload:
			if (listener != null) {
				listener.onCancelDownload();
			}
			this.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * May be null; the buttons then do only their dismiss part.
	 */
	private ConfirmDownloadListener listener;

	public void setConfirmDownloadListener(ConfirmDownloadListener listener) {
		this.listener = listener;
	}

	public interface ConfirmDownloadListener {
		public void onDownload();

		public void onCancelDownload();
	}

}
