/*
 * A modal spinner with an optional prompt line. The wheel spins only while the dialog is shown:
 * show starts it and dismiss stops it.
 */
package com.aldevik.qystudent.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class CMProgressDialog extends Dialog {
    private LayoutInflater mInflater;
    private View contentView;
    private ProgressWheel proWheel;
    private TextView promptTextView;

    public CMProgressDialog(Context context) {
        super(context, R.style.dialog_style);
        init(context);
    }

    private void init(Context context) {

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        contentView = mInflater.inflate(R.layout.basic_progress_dialog_layout, null);

        proWheel = (ProgressWheel) contentView.findViewById(R.id.progress_wheel);
        promptTextView = (TextView) contentView.findViewById(R.id.pd_prompt);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(contentView);
    }

    public void setPrompt(String prompt) {
        // Null or empty input keeps the previous prompt text.
        if (prompt != null && !TextUtils.isEmpty(prompt)) {
            promptTextView.setText(prompt);
        }
    }

    @Override
    public void show() {
        // The wheel starts before the window appears, and dismiss stops it before the window
        // closes, so it does not keep spinning while hidden.
        proWheel.spin();
        super.show();
    }

    @Override
    public void dismiss() {
        proWheel.stopSpinning();
        super.dismiss();
    }


}
