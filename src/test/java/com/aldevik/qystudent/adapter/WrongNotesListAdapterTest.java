package com.aldevik.qystudent.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.qystudent.R;
import com.aldevik.qystudent.StandIn;
import com.aldevik.qystudent.activity.MainActivity;
import com.aldevik.qystudent.model.WrongGroup;
import com.aldevik.qystudent.utils.URLManageUtil;
import com.aldevik.qystudent.utils.User;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import download.TikuImageDownloadService;

import static org.junit.Assert.assertEquals;

/** The wrong-notes list as the tab fills it from the stand-in's first page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
public class WrongNotesListAdapterTest {
    private static final int GREEN = 0xFF2E7D32, PURPLE = 0xFF6A1B9A;
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void eachQuestionIsDrawnWithItsImageFetched() {
        MainActivity main = StandIn.login("student1", "123456");
        Robolectric.buildService(TikuImageDownloadService.class).create();
        WrongNotesListAdapter adapter = new WrongNotesListAdapter(main, null);
        ExpandableListView list = new ExpandableListView(main);
        list.setAdapter(adapter);
        ((FrameLayout) main.findViewById(R.id.flContent)).addView(list);
        HttpUtil.post(main, URLManageUtil.getInstance().getMyWrongQuestionUrl(), URLManageUtil.getInstance().getMyWrongQuestionParams(
                HttpUtil.APP_KEY, User.getInstance().getUserInfo().getUserId(), null, 1, 10), new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                BasicList<WrongGroup> groups = new BasicList<>();
                groups.fromJson(content, WrongGroup.class);
                for (WrongGroup group : groups.getData()) {
                    adapter.addGroup(group);
                }
                adapter.notifyDataSetChanged();
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    list.expandGroup(i);
                }
            }
        });
        File folder = new File(Environment.getExternalStorageDirectory(), "LDBImageDownload");
        String drawn = "[0, " + GREEN + ", 0, " + PURPLE + ", 0, 0]";
        StandIn.waitUntil(() -> new File(folder, "rect.png").exists() && new File(folder, "circle.png").exists()
                && colours(list).toString().equals(drawn));
        // Days newest first, each day's questions as the server sent them: 9002, 9001 | 9005, 9004 | 9003 | 9006.
        assertEquals(4, adapter.getGroupCount());
        assertEquals("2026-10-12", ((TextView) list.getChildAt(0).findViewById(R.id.tvTime)).getText());
        View checkbox = list.getChildAt(1);
        assertEquals("数学", ((TextView) checkbox.findViewById(R.id.tvSubject)).getText());
        assertEquals("1", ((TextView) checkbox.findViewById(R.id.tv_correctCount)).getText());
        assertEquals("2", ((TextView) checkbox.findViewById(R.id.tv_faultCount)).getText());
    }

    /** For each question row, the image colour that its drawn content shows, 0 for none, -1 while it is loading. */
    private static List<Integer> colours(ExpandableListView list) {
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View content = list.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null && content.getWidth() > 0 && content.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
                content.draw(new Canvas(bitmap));
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                int colour = 0;
                for (int pixel : pixels) {
                    colour = pixel == GREEN || pixel == PURPLE ? pixel : colour;
                }
                colours.add(content.getHeight() == 80 ? -1 : colour);
            }
        }
        return colours;
    }
}
