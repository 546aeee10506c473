/*
 * A TextView used as the red notification badge. init sets fixed styling: white fake-bold
 * single-line text with small padding. Each measure pass rebuilds a red rounded-rectangle
 * background sized from the measured height, so a badge of one or two characters appears as a
 * circle or pill.
 */
package com.aldevik.qystudent.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.aldevik.qystudent.utils.DisplayUtil;

public class SpotView extends TextView {
    private Context mContext;
    public SpotView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public SpotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public SpotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public void init() {
        setTextColor(Color.WHITE);
        getPaint().setFakeBoldText(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setSingleLine();
        setGravity(Gravity.CENTER);
        int pd1 = DisplayUtil.dp2px(mContext,1f);
        int pd2 = DisplayUtil.dp2px(mContext,2f);
        // The bottom padding is 2dp against 1dp on the other sides.
        setPadding(pd1,pd1,pd1,pd2);
    }

    /**
     * 测量后设置红色圆角背景，最小宽度不小于高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The minimum width is taken from this pass's measured height, so it applies from the next
        // measure onward and keeps single digits from producing a badge narrower than it is tall.
        setMinWidth(getMeasuredHeight());
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setShape(GradientDrawable.RECTANGLE);
        // A radius of half the height makes the short sides fully round; a 20px-high badge gets a
        // 10px radius.
        gd.setCornerRadius(getMeasuredHeight() / 2);
        gd.setColor(Color.RED);
        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(gd);
        } else {
            setBackgroundDrawable(gd);
        }
    }
}
