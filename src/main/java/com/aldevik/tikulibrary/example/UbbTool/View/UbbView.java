/*
 * A custom View that hands its content and text settings to a UbbTypesettingUtil, which lays them
 * out and draws them. The view itself fills its background, sizes itself from the content height
 * and turns taps on images into callbacks. XML attributes seed the util in init. Setters later
 * change it, calling requestLayout when a change can alter the size and only invalidate when it
 * cannot.
 */
package com.aldevik.tikulibrary.example.UbbTool.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldevik.tikulibrary.example.UbbTool.Constant.UbbConstant;
import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbTypesettingUtil;
import com.aldevik.qystudent.R;

/**
 * 1.解析UBB内容，并绘制到当前的canvas上 2.在onMeasure函数中需要提供宽度、高度信息
 * 
 */
public class UbbView extends View {
	/**
	 * Holds the content, font, paddings and margins; the font, padding and margin getters and
	 * setters here delegate to it.
	 */
	private UbbTypesettingUtil mTypesettingUtil = null;

	private String mContent = null;

	/**
	 * Size from the last onMeasure; 0 until the first measure pass.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int bgColor = 0;
	private int viewHeightMode;

	private UbbImageClickListener mUbbImageClickListener = null;

	public interface UbbImageClickListener {
		public void onClick(String source);
	}

	public UbbView(Context context) {
		this(context, null);
	}

	public UbbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public UbbView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		viewHeightMode = MeasureSpec.getMode(heightMeasureSpec);

		// The util is given the measured width before its content height is read.
		mTypesettingUtil.getTextIfon(0, 0, viewWidth);

		// AT_MOST falls through to UNSPECIFIED, so both use the content height rounded up (120.3
		// becomes 121), not clamped to the AT_MOST size; EXACTLY keeps the spec size.
		switch (viewHeightMode) {
		case MeasureSpec.AT_MOST:

		case MeasureSpec.UNSPECIFIED:
			viewHeight = (int) Math.ceil(mTypesettingUtil.getContentHeight());
			break;
		}

		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A bgColor of 0 is fully transparent and leaves the canvas as it is.
		canvas.drawColor(bgColor);

		mTypesettingUtil.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int touchX = 0;
		int touchY = 0;

		boolean handled = true;
		// Only down and up are hit-tested; every other action returns true.
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_DOWN) {

			touchX = (int) event.getX();
			touchY = (int) event.getY();

			UbbImageBoundEntity clickEntity = mTypesettingUtil.isInBound(touchX,
					touchY);

			// Returning false on a down outside an image lets the parent take the gesture, and the
			// view then gets no up for it.
			if (clickEntity == null || clickEntity.getImageSource() == null) {
				handled = false;
			} else {
				// The click fires on up only and passes getLocalUrl(); getImageSource() only
				// decides whether the touch is a hit.
				if (event.getAction() != MotionEvent.ACTION_DOWN
						&& mUbbImageClickListener != null) {
					mUbbImageClickListener.onClick(clickEntity.getLocalUrl());
				}
			}
		}
		return handled;
	}

	private void init(Context context, AttributeSet attrs) {
		// The util starts from the default color and size; the attributes below override them only
		// when an AttributeSet is given.
		mTypesettingUtil = new UbbTypesettingUtil(UbbConstant.TextAttribute.DEFAULT_TEXTCOLOR, UbbConstant.TextAttribute.DEFAULT_TEXTSIZE);

		if (attrs != null) {
			TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
					R.styleable.UbbView);

			// Without ubbBgColor the background stays 0, which is transparent.
			bgColor = mTypedArray.getColor(R.styleable.UbbView_ubbBgColor, 0);
			mTypesettingUtil.setFontColor(mTypedArray.getColor(R.styleable.UbbView_ubbFontColor,
							UbbConstant.TextAttribute.DEFAULT_TEXTCOLOR));
			// getDimension returns pixels, so the fallback of 32 is used as 32 px.
			mTypesettingUtil.setFontSize(mTypedArray.getDimension(R.styleable.UbbView_ubbFontSize,
							UbbConstant.TextAttribute.DEFAULT_TEXTSIZE));
			mTypesettingUtil.setLinePaddingTop(mTypedArray
							.getDimension(R.styleable.UbbView_ubbLinePaddingTop, 0.0F));
			mTypesettingUtil.setLinePaddingBottom(mTypedArray
							.getDimension(R.styleable.UbbView_ubbLinePaddingBottom, 0.0F));
			mTypesettingUtil
					.setMarginOfEQ(mTypedArray.getDimension(R.styleable.UbbView_ubbMarginOfEQ,
							UbbConstant.Margin.EQ));
			mTypesettingUtil.setMarginOfLatex(mTypedArray.getDimension(R.styleable.UbbView_ubbMarginOfLatex,
							UbbConstant.Margin.LATEX));

			mContent = mTypedArray.getString(R.styleable.UbbView_ubbContent);
			// isInEditMode is true in the layout editor preview, where the content is not passed
			// to the util.
			if (!isInEditMode()) {
				if (mContent != null) {
					mTypesettingUtil.setContent(mContent);
				}
			}

			// The TypedArray is recycled once all attributes are read.
			mTypedArray.recycle();

		}

	}

	public void setText(String text) {
		// Null or empty text returns at once and keeps the old content.
		if (text == null || TextUtils.isEmpty(text)) {
			return;
		}

		// Equal text only redraws, skipping re-typesetting and layout.
		if (mContent != null
				&& text.equals(mContent)) {
			invalidate();
		} else {
			this.mContent = text;
			setDrawingCacheEnabled(false);
			mTypesettingUtil.setContent(text);

			// requestLayout is needed because new content can change the measured height.
			requestLayout();
			invalidate();
		}
	}

	public void setText(Spanned text) {
		String html = null;
		if (text == null || TextUtils.isEmpty(text.toString())) {
			return;
		}

		html = text.toString();

		// The comparison is by plain string, so a Spanned with the same text but different spans
		// only redraws.
		if (mContent != null && html.equals(mContent)) {
			invalidate();
		} else {
			this.mContent = text.toString();
			setDrawingCacheEnabled(false);
			// The util gets the Spanned itself, while mContent keeps only its string.
			mTypesettingUtil.setContent(text);

			requestLayout();
			invalidate();
		}

	}

	public String getText() {
		if (mContent != null) {
			return mContent;
		} else {
			return null;
		}
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
		invalidate();
	}

	public void setFontColor(int fontColor) {
		mTypesettingUtil.setFontColor(fontColor);
		// Color does not change the layout, so only a redraw is requested.
		invalidate();
	}

	public int getFontColor() {
		return mTypesettingUtil.getFontColor();
	}

	public void setFontSize(float fontSize) {
		mTypesettingUtil.setFontSize(fontSize);
		// Font size changes line heights and so the view's height, so a layout pass is requested
		// before the redraw; the padding and margin setters below do the same.
		requestLayout();
		invalidate();
	}

	public float getFontSize() {
		return mTypesettingUtil.getFontSize();
	}

	public float getLinePaddingTop() {
		return mTypesettingUtil.getLinePaddingTop();
	}

	public void setLinePaddingTop(float linePaddingTop) {
		mTypesettingUtil.setLinePaddingTop(linePaddingTop);
		requestLayout();
		invalidate();
	}

	public float getLinePaddingBottom() {
		return mTypesettingUtil.getLinePaddingBottom();
	}

	public void setLinePaddingBottom(float linePaddingBottom) {
		mTypesettingUtil.setLinePaddingBottom(linePaddingBottom);
		requestLayout();
		invalidate();
	}

	public float getMarginOfEQ() {
		return mTypesettingUtil.getMarginOfEQ();
	}

	/**
	 * eq公式的margin值，默认为8.0F
	 * 
	 * @param marginOfEQ margin值
	 */
	public void setMarginOfEQ(float marginOfEQ) {
		mTypesettingUtil.setMarginOfEQ(marginOfEQ);
		requestLayout();
		invalidate();
	}

	public float getMarginOfLatex() {
		return mTypesettingUtil.getMarginOfLatex();
	}

	/**
	 * latex公式的margin值，默认为0.0F
	 * 
	 * @param marginOfLatex margin值
	 */
	public void setMarginOfLatex(float marginOfLatex) {
		mTypesettingUtil.setMarginOfLatex(marginOfLatex);
		requestLayout();
		invalidate();
	}

	public void setOnUbbImageClickListener(UbbImageClickListener listener) {
		this.mUbbImageClickListener = listener;
	}

	/**
	 * Returns the width from the last onMeasure, or 0 before it has run.
	 */
	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

}
