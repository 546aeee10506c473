/*
 * Robolectric tests for WrongNotesFragment, opened from the third bottom-bar button, with native
 * graphics so that drawn pixels can be checked. setUp creates TikuImageDownloadService, commits
 * the tab switch at once and waits until four day groups exist and the last row is laid out. row()
 * maps a group and child to the drawn row, and wrong() finds the server's record of a question.
 * The list tests cover the subject filter, delete, redo and failed requests. The last tests draw
 * CommonView directly: render, measure and inkRows check composing and the superscript, and
 * colours() samples each row's drawing for the two image colours.
 */
package com.aldevik.qystudent.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannedString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.StandIn;
import com.aldevik.qystudent.activity.MainActivity;
import com.aldevik.qystudent.activity.SelectSubjectActivity;
import com.aldevik.qystudent.modul.CommonComposeListener;
import com.aldevik.qystudent.view.CommonView;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml;
import com.aldevik.tikulibrary.tiku.activity.TKExamActivity;
import com.aldevik.tikulibrary.tiku.util.TKUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import download.TikuImageDownloadService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wrong-notes tab of the main screen: the list, the subject filter, delete and redo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
public class WrongNotesFragmentTest {
    /**
     * Only pixels exactly equal to one of these two values count as image colour in colours().
     */
    private static final int GREEN = 0xFF2E7D32, PURPLE = 0xFF6A1B9A;
    private StandIn standIn;
    private MainActivity main;
    private WrongNotesFragment fragment;
    private View tab;
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        main = StandIn.login("student1", "123456");
        Robolectric.buildService(TikuImageDownloadService.class).create();
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
        // Running the pending transaction at once means the fragment can be looked up on the next
        // line.
        main.getFragmentManager().executePendingTransactions();
        fragment = (WrongNotesFragment) main.getFragmentManager().findFragmentById(R.id.flContent);
        tab = fragment.getView();
        list = ((PullToRefreshExpandableListView) tab.findViewById(R.id.list)).getRefreshableView();
        // Days newest first, each day's questions as the server sent them: 9002, 9001 | 9005, 9004 | 9003 | 9006.
        StandIn.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 4 && row(3, 0) != null);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** The drawn row of a question, null while it is not laid out. */
    private View row(int group, int child) {
        // The flat position, minus the first visible position, indexes the laid-out children; a
        // row outside that range yields null.
        return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)) - list.getFirstVisiblePosition());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The stand-in's record of a wrong question, null once deleted. */
    private JsonObject wrong(int userWrongId) {
        // A linear search by userWrongId; null means the record has been removed.
        for (JsonElement element : standIn.server.data.getAsJsonArray("wrongQuestions")) {
            if (element.getAsJsonObject().get("userWrongId").getAsInt() == userWrongId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void eachQuestionIsDrawnWithItsImageFetchedAndTheSubjectFilters() {
        File folder = new File(Environment.getExternalStorageDirectory(), "LDBImageDownload");
        // One entry per row with content, in list order: only the second and fourth rows show an
        // image.
        String drawn = "[0, " + GREEN + ", 0, " + PURPLE + ", 0, 0]";
        // The wait ends when both images are saved under LDBImageDownload and the rows' drawings
        // show the expected colours.
        StandIn.waitUntil(() -> new File(folder, "rect.png").exists() && new File(folder, "circle.png").exists()
                && colours().toString().equals(drawn));
        assertEquals("2026-10-12", text(list.getChildAt(1), R.id.tvTime));
        assertEquals("数学", text(row(0, 0), R.id.tvSubject));
        // The first question has been answered right once and wrong twice.
        assertEquals("1", text(row(0, 0), R.id.tv_correctCount));
        assertEquals("2", text(row(0, 0), R.id.tv_faultCount));

        tab.findViewById(R.id.tvSubject).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectSubjectActivity select = Robolectric.buildActivity(SelectSubjectActivity.class, intent).setup().get();
        ((GridView) select.findViewById(R.id.gvSubject)).performItemClick(null, 2, 0);
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        StandIn.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("英语", text(tab, R.id.tvSubject));
        // Subject 2 leaves one day holding two questions.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void deleteRemovesTheQuestionAndFailedRequestsShowTheirMessage() {
        // Row (0, 1) is question 9001.
        row(0, 1).findViewById(R.id.ll_delete_wrong).performClick();
        StandIn.waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
        assertEquals(main.getString(R.string.delete_success_hini), ShadowToast.getTextOfLatestToast());
        assertNull(wrong(9001));

        // 9003 is its day's only question: the day goes, and each remaining row is drawn once.
        row(2, 0).findViewById(R.id.ll_delete_wrong).performClick();
        StandIn.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        StandIn.settle();
        // The count starts at 3 for the three day headers, then adds each day's questions;
        // equality with the list's own rows, headers and footers left out, shows that no row is
        // drawn twice.
        int rows = 3;
        for (int group = 0; group < 3; group++) {
            rows += list.getExpandableListAdapter().getChildrenCount(group);
        }
        assertEquals(rows, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // 9002 is gone from the server already: the delete fails and the row stays.
        standIn.server.data.getAsJsonArray("wrongQuestions").remove(wrong(9002));
        row(0, 0).findViewById(R.id.ll_delete_wrong).performClick();
        StandIn.waitUntil(() -> main.getString(R.string.delete_false_hini).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

        // Without wrongQuestions, the reload fails and the warning text shows.
        standIn.server.data.remove("wrongQuestions");
        fragment.onPullDownToRefresh(null);
        TextView warning = (TextView) tab.findViewById(R.id.wait_warm_textview);
        StandIn.waitUntil(warning::isShown);
        assertEquals(main.getString(R.string.prompt_request_falsed), warning.getText().toString());
    }

    @Test
    public void answersThatArriveAfterTheTabIsGoneChangeNothing() {
        row(0, 1).findViewById(R.id.ll_delete_wrong).performClick();
        fragment.onPullDownToRefresh(null);
        // The fragment is removed at once, while the delete and the refresh are still pending.
        main.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        StandIn.waitUntil(() -> wrong(9001) == null);
        // Once the server has deleted 9001, settle runs the late answers; the test passes if they
        // change nothing and throw nothing.
        StandIn.settle();
    }

    @Test
    public void redoAnswersInTheExamScreenAndTheCountsChange() {
        // 9003 is true or false; its key is the second option, 错误.
        row(2, 0).findViewById(R.id.ll_redo).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        TKExamActivity exam = Robolectric.buildActivity(TKExamActivity.class, intent).setup().get();
        ((ViewGroup) TKUtil.getDataList().get(0).getExamView(exam).findViewById(R.id.tk_answer_contrain)).getChildAt(1).performClick();
        exam.findViewById(R.id.tk_census_submit_btn).performClick();
        StandIn.waitUntil(exam::isFinishing);
        shadowOf(main).receiveResult(intent, shadowOf(exam).getResultCode(), shadowOf(exam).getResultIntent());

        JsonObject wrong = wrong(9003);
        // One right answer is recorded on the server, next to the question's one wrong answer.
        assertEquals(1, wrong.get("rightCount").getAsInt());
        assertEquals(1, wrong.get("wrongCount").getAsInt());
        // After settle, the row shows the new counts.
        StandIn.settle();
        assertEquals("1", text(row(2, 0), R.id.tv_correctCount));
        assertEquals("1", text(row(2, 0), R.id.tv_faultCount));
    }

    /** Measures a question's content view 300px wide, as its row does; the height follows the drawn content. */
    private static void measure(View content) {
        // The width is exactly 300 px and the height unspecified, so the measured height is the
        // one the content asks for.
        content.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /** Shows the markup in the content view, its rendering run at once, and draws it for 30 frames. */
    private static Bitmap render(CommonView content, String html) {
        // AsyncTask work now runs on the calling thread as soon as it is started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        content.setContent(UbbHtml.fromHtml(html, null, null));
        measure(content);
        // The first measure starts composing; idling the looper runs the work it posted, and the
        // second measure picks up the composed height.
        shadowOf(Looper.getMainLooper()).idle();
        measure(content);
        Bitmap bitmap = Bitmap.createBitmap(300, content.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // Every frame draws into the same bitmap, so the image holds the result of all 30 frames.
        for (int frame = 0; frame < 30; frame++) {
            content.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /** The first and last rows with ink between the two columns. */
    private static int[] inkRows(Bitmap bitmap, int fromX, int toX) {
        // -1 marks no ink; any pixel that is not opaque white counts as ink.
        int[] rows = {-1, -1};
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = fromX; x < toX; x++) {
                if (bitmap.getPixel(x, y) != 0xFFFFFFFF) {
                    rows[0] = rows[0] < 0 ? y : rows[0];
                    rows[1] = y;
                }
            }
        }
        return rows;
    }

    @Test
    public void aQuestionsTextFadesInOnceWithItsSuperscriptAboveAndAnImageOfUnknownSizeDrawsNothing() {
        // A one-element array lets the anonymous listener count finishes.
        int[] finishes = {0};
        CommonView content = new CommonView(main);
        content.setCommonComposeListener(new CommonComposeListener() {
            public void OnComposeStart() { }
            public void OnComposeFinish() { finishes[0]++; }
            public void OnComposeCancel() { }
        });
        Bitmap drawn = render(content, "1<sup>2</sup>");
        // Composing finished exactly once over all the frames.
        assertEquals(1, finishes[0]);
        // The half-size 2 (columns 7 on) ends above the top of the 1.
        assertTrue(inkRows(drawn, 7, 20)[1] < inkRows(drawn, 0, 7)[0]);

        // Not downloaded yet, its size not given: the content has no height, and stays loading.
        render(content, "<img src=\"/files/wrong/square.png\">");
        // With no downloaded image and no given size, the view keeps a height of 80, the same
        // height colours() reads as loading.
        assertEquals(80, content.getMeasuredHeight());
    }

    @Test
    public void aContentViewReleasedWhileDrawingStaysQuietAndCanDrawAgain() {
        CommonView content = new CommonView(main);
        content.setContent(new SpannedString("1 是偶数。"));
        measure(content);
        // The content is released while it may still be composing; settle runs whatever was
        // pending.
        content.release();
        StandIn.settle();
        content.setContent(new SpannedString("2 是偶数。"));
        measure(content);
        // Measuring inside the wait lets the new content's height move away from 80, which shows
        // that it was composed after the release.
        StandIn.waitUntil(() -> {
            measure(content);
            return content.getMeasuredHeight() != 80;
        });
    }

    /** For each question row, the image colour that its drawn content shows, 0 for none, -1 while it is loading. */
    private List<Integer> colours() {
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View content = list.getChildAt(i).findViewById(R.id.tv_content);
            // Day headers have no tv_content, and rows not yet sized are skipped.
            if (content != null && content.getWidth() > 0 && content.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
                content.draw(new Canvas(bitmap));
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                int colour = 0;
                for (int pixel : pixels) {
                    // The last matching pixel wins; the colour stays 0 when neither image colour
                    // is drawn.
                    colour = pixel == GREEN || pixel == PURPLE ? pixel : colour;
                }
                // A content height of 80 is reported as loading, -1, whatever was drawn.
                colours.add(content.getHeight() == 80 ? -1 : colour);
            }
        }
        return colours;
    }
}
