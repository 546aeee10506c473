/*
 * Touch-gesture source that takes MotionEvents, reports whether a scale or drag is in progress,
 * and passes its results to an OnGestureListener.
 */
package com.aldevik.qystudent.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);
    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);
}
