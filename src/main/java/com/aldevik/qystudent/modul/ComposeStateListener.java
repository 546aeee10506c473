/*
 * Start, finish and cancel callbacks; the finish callback receives the composed Bitmap.
 */
package com.aldevik.qystudent.modul;

import android.graphics.Bitmap;

public interface ComposeStateListener {
    void OnComposeStart();

    void OnComposeFinish(Bitmap composeBitma);

    void OnComposeCancel();
}
