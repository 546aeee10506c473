/*
 * Start, finish and cancel callbacks for a render; the finish callback receives the rendered
 * Bitmap.
 */
package com.aldevik.qystudent.modul;

import android.graphics.Bitmap;

public interface RenderStateListener {
    void OnRenderStart();

    void OnRenderFinish(Bitmap renderBitmap);

    void OnRenderCancel();
}
