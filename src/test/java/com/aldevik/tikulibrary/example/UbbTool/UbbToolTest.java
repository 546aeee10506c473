/*
 * Checks, under Robolectric with native graphics, three things. UbbHtml.fromHtml turns markup into
 * plain text with one span per styled character. UbbView wraps text and scales an image that is
 * too wide down to its width. Tapping a drawn picture reports the local file that the image getter
 * returned. Each layout check goes through measure, which fixes the width and lets the height
 * follow the content.
 */
package com.aldevik.tikulibrary.example.UbbTool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.view.MotionEvent;
import android.view.View;

import com.aldevik.tikulibrary.example.UbbTool.Span.UbbDotSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbImageSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbUnderlineSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbWavelineSpan;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml;
import com.aldevik.tikulibrary.example.UbbTool.View.UbbView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * NATIVE graphics mode lets text be measured with real glyph widths, and lets bitmaps be drawn and
 * compressed to PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UbbToolTest {

    @Test
    public void markupBecomesTextWithItsSpans() {
        // The &lt; entity becomes a literal '<', and the newline with its two spaces collapses to
        // one space, so "b" is followed by a single space in the expected string.
        Spanned text = UbbHtml.fromHtml("<p>a &lt;<b>b</b>\n  <dot>重</dot><wave>w</wave><u>u</u>x<sup>2</sup><sub>3</sub>"
                + "<font color=\"#FF0000\">r</font></p>\ufeff<img src=\"http://h/i/e.png\" type=\"eq\" width=\"30\" height=\"20\">", null, null);
        assertEquals("a <b 重wux23r\n\ufeff", text.toString());
        Class<?>[] spans = {null, null, null, StyleSpan.class, null, UbbDotSpan.class, UbbWavelineSpan.class, UbbUnderlineSpan.class,
                null, SuperscriptSpan.class, SubscriptSpan.class, ForegroundColorSpan.class, null, UbbImageSpan.class};
        for (int i = 0; i < spans.length; i++) {
            Object[] at = text.getSpans(i, i + 1, Object.class);
            // Exactly one span on each marked character also shows that the paragraph tags add no
            // span of their own over the text.
            assertEquals(spans[i] == null ? 0 : 1, at.length);
            if (spans[i] != null) {
                assertEquals(spans[i], at[0].getClass());
            }
        }
        UbbImageSpan image = text.getSpans(13, 14, UbbImageSpan.class)[0];
        // The attribute type="eq" is expected back as type 2, and the height attribute of 20 as
        // the image height.
        assertEquals(2, image.getType());
        assertEquals(20, image.getImageHeight(), 0);
        // No image getter was passed, so the span has no local file.
        assertNull(image.getFile());
    }

    @Test
    public void textWrapsAndAnImageIsScaledToTheWidthOnItsOwnLine() {
        UbbView view = new UbbView(RuntimeEnvironment.getApplication());
        view.setText(UbbHtml.fromHtml("ab", null, null));
        // The height of a single text line, taken at a width where "ab" surely fits.
        int lineHeight = measure(view, 1000);
        // Wrapped character by character: 26 letters where 13 fit are two lines.
        view.setText(UbbHtml.fromHtml("aaaaaaaaaaaaaaaaaaaaaaaaaa", null, null));
        Paint paint = new Paint();
        paint.setTextSize(view.getFontSize());
        // Thirteen advances of "a" plus one pixel, so exactly 13 letters fit even after rounding;
        // the 26 letters then take two lines of that same height.
        assertEquals(lineHeight * 2, measure(view, (int) (13 * paint.measureText("a")) + 1));
        view.setText(UbbHtml.fromHtml("ab<img src=\"http://h/wide.png\" width=\"400\" height=\"200\"/>", null, null));
        // At width 100 the 400×200 image is scaled by 100/400 to 50 high and moves to a line of
        // its own below "ab".
        assertEquals(lineHeight + 50, measure(view, 100));
        // At width 1000 the image fits at its full 200 height and shares one line with "ab", so
        // the whole height is the image's.
        assertEquals(200, measure(view, 1000));
    }

    /**
     * EXACTLY fixes the width and UNSPECIFIED lets the height follow the content. The layout call
     * gives the view a real size, which later code reads through getHeight.
     */
    private static int measure(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view.getMeasuredHeight();
    }

    @Test
    public void tappingADrawnPictureReportsItsLocalFile() throws Exception {
        // A blank 40×40 PNG written to the cache dir serves as the picture's local file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UbbView view = new UbbView(RuntimeEnvironment.getApplication());
        // The image getter maps every source URL to the written file, so the span's file is that
        // PNG whatever the URL says.
        view.setText(UbbHtml.fromHtml("<img src=\"http://h/pic.png\"/>", source -> file, null));
        final String[] clicked = new String[1];
        view.setOnUbbImageClickListener(path -> clicked[0] = path);
        measure(view, 200);
        // The bitmap height comes from getHeight, which only the layout inside measure sets.
        view.draw(new Canvas(Bitmap.createBitmap(200, view.getHeight(), Bitmap.Config.ARGB_8888)));
        // x=100 lies beyond the 40-pixel-wide picture, so the down event is not consumed.
        assertEquals(false, view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0)));
        // A down and an up inside the picture make a tap, which passes the absolute path to the
        // listener.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
        assertEquals(file.getAbsolutePath(), clicked[0]);
    }
}
