/*
 * A two-button confirmation dialog with a settable prompt text. Either button first dismisses the
 * dialog and then reports which button was pressed to an optional ConfirmationListener.
 */
package com.aldevik.qystudent.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aldevik.qystudent.R;

public class CMConfirmationDialog extends Dialog {

    private LayoutInflater mInflater;
    private View contentView;
    private TextView promptTxt;
    private View ensureBtn;
    private View cancelBtn;
    private InsideClickListener insideClickListener;

    public CMConfirmationDialog(Context context) {
        super(context, R.style.dialog_style);
        init(context);
    }

    private void init(Context context) {

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = mInflater.inflate(R.layout.basic_confirmation_dialog_layout, null);

        promptTxt = (TextView) contentView.findViewById(R.id.prompt_text);
        ensureBtn = contentView.findViewById(R.id.ensure_btn);
        cancelBtn = contentView.findViewById(R.id.cancel_btn);

        // One shared listener serves both buttons and tells them apart by view id.
        insideClickListener = new InsideClickListener();
        ensureBtn.setOnClickListener(insideClickListener);
        cancelBtn.setOnClickListener(insideClickListener);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(contentView);
    }

    public void setPrompt(String prompt) {
        // A null prompt keeps whatever text the layout or an earlier call set.
        if (prompt != null) {
            promptTxt.setText(prompt);
        }
    }

    public void setConfirmationListener(ConfirmationListener conClickListener) {
        this.conClickListener = conClickListener;
    }

    /**
     * May be null; a click then only dismisses.
     */
    private ConfirmationListener conClickListener;

    public interface ConfirmationListener {
        void onEnsure();

        void onCancel();
    }

    private class InsideClickListener implements View.OnClickListener {
        @Override
        public void onClick(View clickView) {
            // Dismissal comes before the callback, so the dialog is already closing when onEnsure
            // or onCancel runs. Any other id only dismisses.
            dismiss();
            switch (clickView.getId()) {
                case R.id.ensure_btn:
                    if (conClickListener != null) {
                        conClickListener.onEnsure();
                    }
                    break;
                case R.id.cancel_btn:
                    if (conClickListener != null) {
                        conClickListener.onCancel();
                    }
                    break;

            }
        }
    }
}
