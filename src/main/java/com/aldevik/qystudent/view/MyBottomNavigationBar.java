/*
 * Narrows the parent's addItem to resource ids or dp sizes, always passing this class's fixed
 * badge settings: numbered badges 20dp high with 12sp text. Because the parent's badge flag is
 * static, any addItem call here sets numbered badges for every bar. The other public methods only
 * pass through to the parent.
 */
package com.aldevik.qystudent.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.aldevik.qystudent.utils.DisplayUtil;
import com.aldevik.qystudent.utils.ResourceUtil;

/**
 * 自己应用
 */
public class MyBottomNavigationBar extends CustomBottomNavigationBar {
    /**
     * A copy of the context is kept here because the parent's field is private; it is only
     * assigned after the super constructor returns.
     */
    private Context mContext;
    //标志是否包含数字，true表示有
    private static boolean isSpotWithNum = true;
    /**
     * In dp; the parent converts them with dp2px. The width only takes effect when isSpotWithNum
     * is false, so with the value here the badge width wraps its text.
     */
    private static float spotWidth = 20;
    private static float spotHeight = 20;
    private static float spotTextSize = 12;
    public MyBottomNavigationBar(Context context) {
        super(context);
        this.mContext = context;
    }

    public MyBottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public MyBottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * @param text        要显示的文本
     * @param textSize    文本字体大小，单位sp
     * @param textColorId   文本显示的字体颜色，可以自己定义
     * @param topDrawableId 文本上方显示的图片，可以自己定义
     * @param wid           文本上方显示的图片宽度的尺寸资源id
     * @param hid           文本上方显示的图片高度的尺寸资源id
     */
    public void addItem(String text, float textSize, int textColorId, int topDrawableId, int wid
                        , int hid) {
        // The width and height ids are resolved through ResourceUtil.getDimensionWithId and passed
        // on as they are to the parent, which takes pixel sizes.
        super.addItem(text, textSize, ResourceUtil.getColorStateList(mContext, textColorId), ResourceUtil
                .getDrawable(mContext, topDrawableId), ResourceUtil.getDimensionWithId(mContext, wid), ResourceUtil
                .getDimensionWithId(mContext, hid), isSpotWithNum,spotWidth,spotHeight,spotTextSize);
    }

    public void addItem(String text, float textSize, int textColorId, Drawable topDrawable, float w
                        , float h) {
        // Here w and h are in dp and are converted to px before the parent call; for example, 24dp
        // at a density of 2 becomes 48px.
        super.addItem(text, textSize, ResourceUtil.getColorStateList(mContext, textColorId), topDrawable, DisplayUtil
                .dp2px(mContext, w), DisplayUtil.dp2px(mContext, h), isSpotWithNum,spotWidth,spotHeight,spotTextSize);
    }

    /**
     * 设置标志 数字
     *
     * @param position 位置
     * @param visiable 是否可见
     * @param number   要显示的数字
     */
    public void setSpotViewVisibilityWithNum(int position, boolean visiable, int number) {
        super.setSpotViewVisibilityWithNum(position, visiable, number);
    }

    /**
     * 设置某个Tab的显示隐藏
     */
    public void setTabVisibility(int position, boolean visiable) {
        super.setTabVisibility(position, visiable);
    }

    public void setSelectedIndex(int index) {
        super.setSelectedIndex(index);
    }

    public void setTabChangeListener(CustomBottomNavigationBar.TabChangeListener contentFragmentHolder) {
        super.setTabChangeListener(contentFragmentHolder);
    }


}
