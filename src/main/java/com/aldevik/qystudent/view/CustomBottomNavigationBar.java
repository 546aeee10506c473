/*
 * A horizontal bottom tab bar whose tabs are built at runtime. Each addItem call appends a
 * weighted LinearLayout holding a RelativeLayout that stacks an icon, a red badge (SpotView) to
 * the icon's right and a label below it. A tab's index is its child position in this bar, stored
 * as the item's tag. Clicks go through setSelectedIndex, which moves the selected state between
 * children, and then notify the TabChangeListener. The setters for badge and tab visibility also
 * find items by child position. Badge text depends on the static isSpotWithNum flag, which the
 * most recent addItem call sets.
 */
package com.aldevik.qystudent.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldevik.qystudent.utils.DisplayUtil;

/**
 * 自定义底部导航控件
 */

public class CustomBottomNavigationBar extends LinearLayout {

    /**
     * Static counter, so every icon created by any bar instance gets a fresh id; the badge and
     * label use that id for their RIGHT_OF and BELOW rules.
     */
    private static      int     drawableId           = 12000;
    private             Context mContext;
    /**
     * -1 means no tab is selected yet, so the first click or setSelectedIndex call always counts
     * as a change.
     */
    private             int     curIndex             = -1;
    private             LinearLayout linearLayout;
    private             RelativeLayout relativeLayout;
    /**
     * Static and overwritten on each addItem call, so the value passed last, by any instance,
     * decides whether setSpotViewVisibilityWithNum writes numbers into the badges.
     */
    private static      boolean isSpotWithNum        = false;
    private static final int    drawableMarginTop    = 6;//顶部drawable上边距
    private static final int    textMarginTop        = 2;//文本上边距
    private static final int    spotMarginTop        = 2;//标志上边距
    public              TabChangeListener listener;
    public CustomBottomNavigationBar(Context context) {
        super(context);
        initView(context);
    }

    public CustomBottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomBottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        this.mContext = context;
        setOrientation(HORIZONTAL);
    }

    /**
     * @param text        要显示的文本
     * @param textSize    文本字体大小，单位sp
     * @param textColor   文本显示的字体颜色，可以自己定义
     * @param topDrawable 文本上方显示的图片，可以自己定义
     * @param w           文本上方显示的图片宽度，单位px
     * @param h           文本上方显示的图片高度，单位px
     * @param isSpotWithNum 标志是否包含数字，true表示有
     */
    public void addItem(String text, float textSize, ColorStateList textColor, Drawable topDrawable, float w, float
                        h, boolean isSpotWithNum, float spotWidth,float spotHeight,float spotTextSize) {
        CustomBottomNavigationBar.isSpotWithNum = isSpotWithNum;
        linearLayout = new LinearLayout(mContext);
        // Width 0 with weight 1 makes the visible items share the bar's width equally; for
        // example, four items in a 1080px bar get 270px each.
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(lllp);
        relativeLayout = new RelativeLayout(mContext);
        LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        relativeLayout.setLayoutParams(rllp);
        linearLayout.addView(relativeLayout);

        ImageView drawableTop = new ImageView(mContext);
        RelativeLayout.LayoutParams irlp = new RelativeLayout.LayoutParams((int) w, (int) h);
        irlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        irlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        irlp.topMargin = DisplayUtil.dp2px(mContext, drawableMarginTop);
        drawableTop.setLayoutParams(irlp);
        drawableTop.setImageDrawable(topDrawable);
        drawableTop.setId(++drawableId);
        relativeLayout.addView(drawableTop);

        RelativeLayout.LayoutParams srlp;
        SpotView spotView = new SpotView(mContext);
        // With numbers the badge width wraps its text; without them it is a fixed spotWidth by
        // spotHeight dp dot.
        if (isSpotWithNum) {
            srlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dp2px
                    (mContext, spotHeight));
        } else {
            srlp = new RelativeLayout.LayoutParams(DisplayUtil.dp2px(mContext, spotWidth), DisplayUtil
                    .dp2px(mContext, spotHeight));
        }
        srlp.topMargin = DisplayUtil.dp2px(mContext, spotMarginTop);
        spotView.setTextSize(spotTextSize);
        srlp.addRule(RelativeLayout.RIGHT_OF, drawableTop.getId());
        // The badge's left edge sits at the icon's right edge plus half the icon width; with w =
        // 48px that is 24px further right.
        srlp.leftMargin = (int) (w / 2f);
        spotView.setLayoutParams(srlp);
        // INVISIBLE rather than GONE, so the badge keeps its space and the item's size does not
        // change when a count appears later.
        spotView.setVisibility(INVISIBLE);
        relativeLayout.addView(spotView);

        TextView textView = new TextView(mContext);
        RelativeLayout.LayoutParams trlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        trlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        trlp.addRule(RelativeLayout.BELOW, drawableTop.getId());
        trlp.topMargin = DisplayUtil.dp2px(mContext, textMarginTop);
        textView.setLayoutParams(trlp);
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSingleLine();
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        relativeLayout.addView(textView);
        addView(linearLayout);
        // Child count right after adding, so this item's index is childCount - 1; the click bound
        // check uses the count at add time, not the current count.
        final int childCount = getChildCount();
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set after this listener is attached, but it is read only when a click
                // happens, by which point it has been set.
                int index = (Integer) v.getTag();
                if (curIndex == index) {
                    return;
                }
                if (index >= 0 && index < childCount) {
                    setSelectedIndex(index);
                    curIndex = index;
                    if(listener != null) {
                        listener.onTabChange(index);
                    }
                }
            }
        });
        // Example: for the third item, getChildCount() is 3 after addView, so the tag is 2.
        linearLayout.setTag(childCount - 1);
    }

    /**
     * Selection is shown through View.setSelected on the whole item, so the label's ColorStateList
     * (and a selector icon drawable) switch state.
     */
    public void setSelectedIndex(int index) {
        final int childCount = getChildCount();
        if (index < 0 || index >= childCount) {
            // An out-of-range index clears the current highlight but leaves curIndex unchanged.
            if (curIndex >= 0 && curIndex < childCount) {
                getChildAt(curIndex).setSelected(false);
            }
            return;
        }
        if (index == curIndex) {
            return;
        }
        if (curIndex >= 0 && curIndex < childCount) {
            getChildAt(curIndex).setSelected(false);
        }
        curIndex = index;
        getChildAt(index).setSelected(true);
    }

    /**
     * 设置标志 数字
     *
     * @param position 位置
     * @param visiable 是否可见
     * @param number   要显示的数字
     */
    public void setSpotViewVisibilityWithNum(int position, boolean visiable, int number) {
        // Items are addressed by child position, so hiding a tab with setTabVisibility does not
        // shift the positions of the tabs after it.
        final int rootC = getChildCount();
        if (rootC <= 0) {
            return;
        }
        if (position < 0 || position >= rootC) {
            return;
        }
        LinearLayout ll = (LinearLayout) getChildAt(position);
        RelativeLayout rl = (RelativeLayout) ll.getChildAt(0);
        final int c = rl.getChildCount();
        for (int i = 0; i < c; i++) {
            if (rl.getChildAt(i) instanceof SpotView) {
                SpotView spotView = (SpotView) rl.getChildAt(i);
                // A count of zero or below hides the badge even when visiable is true.
                if (visiable && number > 0) {
                    if (spotView.getVisibility() != VISIBLE) {
                        spotView.setVisibility(VISIBLE);
                    }
                    // Without numbers the badge is shown as an empty red dot.
                    if (isSpotWithNum) {
                        spotView.setText(String.valueOf(number));
                    }
                } else {
                    if (spotView.getVisibility() == VISIBLE) {
                        spotView.setVisibility(INVISIBLE);
                    }
                    // The text is cleared whenever the badge is hidden, so an old count is not
                    // shown again when it reappears.
                    spotView.setText(null);
                }
            }
        }
    }

    /**
     * 设置某个Tab的显示隐藏
     */
    public void setTabVisibility(int position, boolean visiable) {
        final int rootC = getChildCount();
        if (rootC <= 0) {
            return;
        }
        if (position < 0 || position >= rootC) {
            return;
        }
        LinearLayout ll = (LinearLayout) getChildAt(position);
        if (visiable) {
            if (ll.getVisibility() != VISIBLE) {
                ll.setVisibility(VISIBLE);
            }
        } else {
            if (ll.getVisibility() == VISIBLE) {
                // GONE makes LinearLayout skip the item, so its weight is dropped and the other
                // visible tabs share its width.
                ll.setVisibility(GONE);
            }
        }
    }

    public void setTabChangeListener(TabChangeListener listener) {
        this.listener = listener;
    }

    public interface TabChangeListener {
        public void onTabChange(int position);
    }
}
