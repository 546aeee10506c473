/*
 * Renders Spanned content into a bitmap with CommonComposeUtil at the measured width, then draws
 * that bitmap with a fade-in, and shows a centered "loading..." hint while no bitmap exists.
 * setContent marks a redraw and requests layout. onMeasure then starts composition, and the
 * compose callbacks swap in the new bitmap, remeasure so a wrap-content height fits it, and start
 * the fade. The cache bitmap is read, replaced and recycled only under cacheLock. release cancels
 * composition and frees the bitmap.
 */
package com.aldevik.qystudent.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.modul.CommonComposeListener;
import com.aldevik.qystudent.modul.ComposeStateListener;
import com.aldevik.qystudent.modul.UnDrawCallBack;
import com.aldevik.qystudent.utils.CommonComposeUtil;
import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;

import java.io.File;
import java.util.ArrayList;

public class CommonView extends View implements ComposeStateListener,
		UnDrawCallBack {

	private Spanned content;
	/**
	 * hiniHeight is the height used in wrap modes while no bitmap exists.
	 */
	private int viewWidth = 0, viewHeight = 0, hiniHeight = 0;
	private TextPaint paint = new TextPaint(), animationPaint = new TextPaint(), hintPaint = new TextPaint();
	private boolean isAnim = false;
	private CommonComposeUtil composeUtil;
	private CommonComposeListener composeListener;
	private UnDrawCallBack unDrawCallBack;
	/**
	 * The fade length: passed grows by 50 on each animated draw, and the alpha is passed /
	 * duration of full.
	 */
	private float duration = 1000;
	private int passed = 0;

	private Object cacheLock = new Object();
	private Bitmap cache;

	public CommonView(Context context) {
		super(context);
		init(context, null);
	}

	public CommonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CommonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Set by setContent and cleared when composition starts in onMeasure, so each setContent
	 * starts at most one composition.
	 */
	private boolean isRedraw = false;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		int hModel = MeasureSpec.getMode(heightMeasureSpec);
		// In AT_MOST or UNSPECIFIED mode the height becomes the bitmap's height, or hiniHeight
		// before one exists, ignoring the spec size. EXACTLY keeps the spec size.
		switch (hModel) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.UNSPECIFIED:
			synchronized (cacheLock) {
				if (cache != null) {
					viewHeight = cache.getHeight();
				} else {
					viewHeight = hiniHeight;
				}
			}
			break;
		case MeasureSpec.EXACTLY:
			break;
		}
		setMeasuredDimension(viewWidth, viewHeight);
		// Composition needs a positive width, so it waits for the first measure that gives one.
		if (content != null && viewWidth > 0 && isRedraw) {
			isRedraw = false;
			composeUtil.compose(viewWidth, content, paint, this, this);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		synchronized (cacheLock) {
			if (cache != null && !cache.isRecycled()) {
				if (isAnim) {
					// For example, passed 500 gives a ratio of 0.5 and an alpha of 127.
					passed += 50;
					if (passed >= duration) {
						animationPaint.setAlpha(255);
					} else {
						float ratio = passed / duration;
						animationPaint.setAlpha((int) (255 * ratio));
					}
				} else {
					// Without an animation the bitmap is drawn fully opaque.
					animationPaint.setAlpha(255);
				}
				canvas.drawBitmap(cache, 0, 0, animationPaint);
				// Frames keep coming every 50 ms until the fade ends; the finish callback then
				// fires once, on the draw that ends the fade.
				if (passed <= duration && isAnim) {
					postInvalidateDelayed(50);
				} else if (isAnim) {
					isAnim = false;
					if (composeListener != null) {
						composeListener.OnComposeFinish();
					}
				}
			} else {
				// The baseline centers the text vertically: with ascent -20, descent 5 and a
				// height of 100, it is 50 - 5 + 12 = 57.
				Paint.FontMetricsInt fmt = hintPaint.getFontMetricsInt();
				int baseLine = (viewHeight / 2)
						- fmt.descent + (fmt.descent-fmt.ascent)/2;
				// hintPaint is center-aligned, so the x value here is the text's midpoint.
				canvas.drawText("loading...", viewWidth / 2, baseLine, hintPaint);
			}
		}
	}

	@Override
	public void OnComposeStart() {
		if (composeListener != null)
			composeListener.OnComposeStart();
	}

	@Override
	public void OnComposeFinish(Bitmap cache) {
		synchronized (cacheLock) {
			// The old bitmap is recycled before it is replaced.
			if (this.cache != null) {
				this.cache.recycle();
			}
			this.cache = cache;
		}
		// requestLayout lets a wrap-content height refit to the new bitmap, and invalidate starts
		// the fade, with passed reset earlier by setContent.
		isAnim = true;
		requestLayout();
		invalidate();
	}

	@Override
	public void OnComposeCancel() {
		if (composeListener != null)
			composeListener.OnComposeCancel();
		// With the cache cleared, onDraw falls back to the hint, and the remeasure returns to the
		// hint height.
		synchronized (cacheLock) {
			if (cache != null) {
				cache.recycle();
			}
			cache = null;
		}
		requestLayout();
	}

	@Override
	public void onUnDrawCallBack(ArrayList<UbbImageBoundEntity> unDraws) {
		// Forwards only when both the list and the outer callback are non-null.
		if (unDraws != null && unDrawCallBack != null) {
			unDrawCallBack.onUnDrawCallBack(unDraws);
		}
	}

	private void init(Context context, AttributeSet attrs) {
		int basicColor = Color.BLACK;
		// Defaults of 15 dp text and an 80 dp hint height, which the CommonViewV3 attributes may
		// override.
		float basicSize = dip2px(context, 15);
		hiniHeight = dip2px(context, 80);
		if (attrs != null) {
			TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
					R.styleable.CommonViewV3);
			basicColor = mTypedArray.getColor(R.styleable.CommonViewV3_cvTextColor, basicColor);
			basicSize = mTypedArray.getDimension(R.styleable.CommonViewV3_cvTextSize, basicSize);
			hiniHeight = (int) mTypedArray.getDimension(R.styleable.CommonViewV3_cvHintHeight, hiniHeight);
			mTypedArray.recycle();
		}
		paint = new TextPaint();
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		paint.setTextSize(basicSize);
		paint.setAntiAlias(true);
		paint.setColor(basicColor);
		// The hint paint copies the text paint, then takes the asset font and center alignment.
		hintPaint = new TextPaint(paint);
		hintPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
				"fonts" + File.separator + "comic.ttf"));
		hintPaint.setTextSize(basicSize);
		hintPaint.setColor(basicColor);
		hintPaint.setTextAlign(Paint.Align.CENTER);
		composeUtil = new CommonComposeUtil();
		// Images default to the external storage root; setLocalImageFolder replaces this.
		composeUtil.setImageFolder(Environment.getExternalStorageDirectory());
	}

	public void release() {
		if (composeUtil != null) {
			composeUtil.cancel();
			composeUtil.release();
		}
		synchronized (cacheLock) {
			if (cache != null) {
				cache.recycle();
				cache = null;
			}
		}
	}

	public void setContent(Spanned content) {
		// Content changes only when there is none yet or when non-null new text differs. Null, or
		// the same text, keeps the old content and bitmap, yet still forces a fresh composition
		// and fade.
		if (this.content == null
				|| (content != null && !this.content.toString().equals(
						content.toString()))) {
			this.content = content;
			synchronized (cacheLock) {
				// Clearing the cache makes onDraw show the hint until the new composition
				// finishes.
				cache = null;
			}
		}
		isRedraw = true;
		passed = 0;
		requestLayout();
	}

	public void setCommonComposeListener(CommonComposeListener composeListener) {
		this.composeListener = composeListener;
	}

	public void setUnDrawCallBack(UnDrawCallBack unDrawCallBack) {
		this.unDrawCallBack = unDrawCallBack;
	}

	public void setLocalImageFolder(File folderFile) {
		if (composeUtil != null)
			composeUtil.setImageFolder(folderFile);
	}

	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 15 dp at a density of 1.5 gives 22.5 + 0.5 = 23.
		return (int) (dpValue * scale + 0.5f);
	}
}
