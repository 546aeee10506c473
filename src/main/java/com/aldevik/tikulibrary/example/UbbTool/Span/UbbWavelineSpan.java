package com.aldevik.tikulibrary.example.UbbTool.Span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Marker span for wave-lined text; it does not change the draw state itself.
 */
public class UbbWavelineSpan extends CharacterStyle implements UpdateAppearance {

    public UbbWavelineSpan() {
        super();
    }


    /**
     * Left empty so the span only tags a range; other code finds it by its type.
     */
    @Override
    public void updateDrawState(TextPaint tp) {

    }
}
