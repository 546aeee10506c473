/*
 * A general prompt dialog with an image, a title, a description and confirm and cancel buttons.
 * Callers customize its text, colors, image, button backgrounds and button visibility through
 * setters. Each click reports to its own optional listener and then always dismisses the dialog.
 */
package com.aldevik.qystudent.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevik.qystudent.R;

/**** 
 * 判断提示的对话框
 */
public class CommonPromptDialog extends Dialog implements View.OnClickListener {

	private LayoutInflater inflater;

	private View contentView;
	private ImageView ivPrompt;
	private TextView tvPrompt, tvDescription;
	private Button btnConfirm, btnCancel;

	public CommonPromptDialog(Context context) {

		super(context, R.style.dialog_style);
		init(context);
	}

	private void init(Context context) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = inflater.inflate(R.layout.dialog_common_prompt, null);

		ivPrompt = (ImageView) contentView.findViewById(R.id.ivPrompt);

		tvPrompt = (TextView) contentView.findViewById(R.id.tvPrompt);
		tvDescription = (TextView) contentView.findViewById(R.id.tvDescription);

		btnConfirm = (Button) contentView.findViewById(R.id.btnConfirm);
		btnCancel = (Button) contentView.findViewById(R.id.btnCancel);

		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(contentView);
	}

	public void setPromptText(String promptText) {
		// The setters check for null widgets and do nothing in that case, so a layout lacking a
		// view does not throw.
		if (tvPrompt != null) {
			tvPrompt.setText(promptText);
		}
	}

	public void setPromptTextColor(int textColor) {
		if (tvPrompt != null) {
			tvPrompt.setTextColor(textColor);
		}
	}
	
	public void setPromptImage(int resId) {
		if (ivPrompt != null) {
			ivPrompt.setImageResource(resId);
		}
	}

	public void setPromptDescription(String promptDescription) {
		if (tvDescription != null) {
			tvDescription.setText(promptDescription);
		}
	}

	public void setConfirmBtnBackground(int resId) {
		if (btnConfirm != null) {
			btnConfirm.setBackgroundResource(resId);
		}
	}

	public void setCancelBtnBackground(int resId) {
		if (btnCancel != null) {
			btnCancel.setBackgroundResource(resId);
		}
	}

	public void setConfirmBtnText(String btnText) {
		if (btnConfirm != null) {
			btnConfirm.setText(btnText);
		}
	}

	public void setCancelBtnText(String btnText) {
		if (btnCancel != null) {
			btnCancel.setText(btnText);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden button also takes no room in the layout. This
	 * setter and setConfirmVisible have no null check.
	 */
	public void setCancelVisible(boolean isVisible) {

		btnCancel.setVisibility(isVisible ? View.VISIBLE : View.GONE);

	}

	public void setConfirmVisible(boolean isVisible) {

		btnConfirm.setVisibility(isVisible ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onClick(View v) {

		// The callback runs before dismiss here, the reverse of the confirmation dialog. Clicks
		// from any other view just dismiss.
		switch (v.getId()) {
		case R.id.btnConfirm:

			if (listener != null) {
				listener.onEnsure();
			}

			dismiss();

			break;

		case R.id.btnCancel:

			if (cancelListener != null) {
				cancelListener.onCancel();
			}

			dismiss();

			break;

		default:
			dismiss();
			break;
		}

	}

	/**
	 * Confirm and cancel have separate listeners, and either may be null.
	 */
	private ConfirmListener listener;

	public void setConfirmListener(ConfirmListener listener) {
		this.listener = listener;
	}

	public interface ConfirmListener {
		public void onEnsure();
	}

	private CancelListener cancelListener;

	public void setCancelListener(CancelListener listener) {
		this.cancelListener = listener;
	}

	public interface CancelListener {
		public void onCancel();
	}
}
