package com.aldevik.tikulibrary.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its laid-out height, for dragging the split of a compound question.
 */
public class MeasureLinearLayout extends LinearLayout {

    public MeasureLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns 0 until the first layout pass has given the view a size.
     */
    public int getViewHeight() {
        return getHeight();
    }
}
