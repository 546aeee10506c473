/*
 * Renders the app's login screen, run under Robolectric with native graphics, to a PNG and to a
 * list of its visible texts. start points the app at a server on localhost and launches
 * LoginActivity. It lets pending answers arrive for half a second, then draws the window's decor
 * view into a bitmap of the view's size. collectTexts walks the same view tree to build the text
 * file.
 */
package com.aldevik.qystudent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevik.qystudent.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: does the host's part for the app (see README). Points the app at the running
 * school-server stand-in (port from -Dstandin.port, default 8765), starts it on its login screen
 * and writes what the screen shows to target/start/: login.png and login.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger falls back to 8765 when the property is absent or not a number.
        StandIn.pointAppAt("http://127.0.0.1", Integer.getInteger("standin.port", 8765));
        LoginActivity login = StandIn.startApp();
        // Without this pause the screen would be drawn before answers from the server reach the
        // main looper.
        StandIn.settle();
        View screen = login.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "login.png"))) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        try (OutputStream out = new FileOutputStream(new File(dir, "login.txt"))) {
            out.write(texts.toString().getBytes("UTF-8"));
        }
        System.out.println("Login screen (" + new File(dir, "login.png").getAbsolutePath() + "):\n" + texts);
    }

    /**
     * Walks the tree depth-first in child order and appends one line per visible TextView, which
     * includes buttons and edit fields. A view that is not VISIBLE cuts off its whole subtree,
     * even where a child is visible itself.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text falls back to the hint. A missing hint still adds an empty line, so
            // each visible TextView gives exactly one line.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            texts.append(text == null ? "" : text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
