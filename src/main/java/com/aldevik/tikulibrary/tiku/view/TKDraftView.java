/*
 * Draws finger strokes onto an offscreen bitmap that is sized to the view. TKDraftRecordUtil
 * supplies the bitmaps: a new record is made on each size change and its undo gives the starting
 * bitmap. Each finished stroke is drawn into the bitmap and pushed to the record. undo, redo and
 * cleanContent swap in the bitmap the record returns. Touch is ignored until the view has a
 * non-zero size. The stroke in progress is drawn over the bitmap only in onDraw.
 */
package com.aldevik.tikulibrary.tiku.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldevik.tikulibrary.tiku.util.TKDraftRecordUtil;

/**
 * Scratch paper: a finger draws strokes, which TKDraftRecordUtil keeps for undo and redo.
 */
public class TKDraftView extends View {
    private Paint mPaint;
    private Path mPath;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private TKDraftRecordUtil mRecordUtil;

    public TKDraftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size of zero in either direction makes no record, so touch stays ignored. A later
        // resize replaces the record and drops the earlier strokes.
        if (w > 0 && h > 0) {
            mRecordUtil = new TKDraftRecordUtil(w, h);
            // With nothing to undo, undo gives the bare background.
            setBitmap(mRecordUtil.undo(mPaint));
        }
    }

    private void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // ACTION_UP draws into mCanvas, so the canvas must be rebuilt on every swap; finished
        // strokes then land on the bitmap being shown.
        mCanvas = new Canvas(bitmap);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first sizing there is no bitmap, and nothing is drawn under a stroke.
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        if (mPath != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before sizing leaves the touch for other views.
        if (mRecordUtil == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch-down starts a new path. Moves and ups that come with no path, such as
                // a gesture begun before sizing, are skipped.
                mPath = new Path();
                mPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPath != null) {
                    mPath.lineTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPath != null) {
                    mPath.lineTo(event.getX(), event.getY());
                    // The stroke goes into the bitmap before it is pushed, and mPath is cleared so
                    // that onDraw does not draw it again on top.
                    mCanvas.drawPath(mPath, mPaint);
                    mRecordUtil.push(mPath);
                    mPath = null;
                }
                break;
        }
        // Every event redraws, so the growing path follows the finger.
        invalidate();
        // Consuming the down event keeps the move and up events of the gesture coming here.
        return true;
    }

    public void cleanContent() {
        if (mRecordUtil != null) {
            // After clearAll, undo has nothing to take back, so it returns the bare background.
            mRecordUtil.clearAll();
            setBitmap(mRecordUtil.undo(mPaint));
        }
    }

    public void undo() {
        if (mRecordUtil != null) {
            setBitmap(mRecordUtil.undo(mPaint));
        }
    }

    public void redo() {
        if (mRecordUtil != null) {
            setBitmap(mRecordUtil.redo(mPaint));
        }
    }
}
