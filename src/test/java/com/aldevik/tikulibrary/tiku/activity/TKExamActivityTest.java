/*
 * Drives the exam, mark, resolution and picture browser screens the way a host would. TKUtil
 * starts each screen from a plain host activity, and each test rebuilds the started intent into a
 * real activity with Robolectric. The three single-choice questions made in setUp feed every exam.
 * The upload callback given to skipToExam records each call in uploads and returns uploadResult,
 * so a test picks success or a failure code before it submits. The helpers answer by clicking
 * option views, turn the pager, idle the main looper so posted work runs, and submit from the last
 * page, then wait for the screen to finish.
 */
package com.aldevik.tikulibrary.tiku.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.aldevik.qystudent.StandIn;
import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.entity.TKSinpleChoice;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exam screen and its resolution, mark and picture screens, started through TKUtil by a host. */
@RunWith(RobolectricTestRunner.class)
public class TKExamActivityTest {
    private Activity host;
    /**
     * Shared by every exam in one test. setUp adds three questions, and a test may replace one
     * with null.
     */
    private ArrayList<TKQuestionInterface> questions = new ArrayList<>();
    /**
     * One entry per upload: the question list as it was passed, then a copy of the picture paths.
     */
    private ArrayList<Object[]> uploads = new ArrayList<>();
    /**
     * Returned by the upload callback. 1000 leads to the success toast, and -100 to -103 each lead
     * to their own failure message.
     */
    private int uploadResult = 1000;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Ids q1 to q3. The key list [2] marks the third option, so clicking index 2 is right and
        // any other index is wrong.
        for (int i = 1; i <= 3; i++) {
            // Three options, the key is the third.
            questions.add(new TKSinpleChoice(host, "期中", "p1", "q" + i, i, 3, "第" + i + "题", new ArrayList<>(Arrays.asList("甲", "乙", "丙")),
                    new ArrayList<>(Arrays.asList(2)), null, null, null, null, false, null, host.getCacheDir().getPath(), false));
        }
    }

    /**
     * Starts the exam from the host with request code 1002, then builds the exam activity from the
     * intent the host started for a result. A litmitTime of -1 with isAscending true gives a clock
     * that counts up, as the pause check reads it. A limit of 1 with false starts the clock at
     * 00:00:01.
     */
    private TKExamActivity exam(long litmitTime, boolean isAscending, String... pictures) {
        assertTrue(TKUtil.skipToExam(host, 1002, questions, true, new ArrayList<>(Arrays.asList(pictures)), "期中考试", "p1", (context, list, paths) -> {
            // The paths are copied, so the record keeps them as they were at upload even if the
            // list passed in is changed later.
            uploads.add(new Object[]{list, new ArrayList<>(paths)});
            return uploadResult;
        }, true, false, litmitTime, isAscending, true));
        return Robolectric.buildActivity(TKExamActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Clicks child option of the answer container in the view that question index question gives
     * for the exam.
     */
    private void answer(Activity exam, int question, int option) {
        ((ViewGroup) questions.get(question).getExamView(exam).findViewById(R.id.tk_answer_contrain)).getChildAt(option).performClick();
    }

    private static ViewPager turnTo(Activity screen, int page) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.tk_content_pager);
        // A negative page counts from the end, so -1 is the last page, the answer card. The false
        // argument turns the page without a scroll animation.
        pager.setCurrentItem(page < 0 ? pager.getAdapter().getCount() + page : page, false);
        layout();
        return pager;
    }

    private static void layout() {
        // 100 ms of main-looper time lets posted work and the layout passes after a change run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void submit(TKExamActivity exam) {
        turnTo(exam, -1);
        exam.findViewById(R.id.tk_census_submit_btn).performClick();
        // Submitting ends with the screen finishing, and the asserts that follow read the toast
        // and the result it leaves.
        StandIn.waitUntil(exam::isFinishing);
    }

    @Test
    public void answeringMarksTheCardAndTappingANumberOpensThatQuestion() {
        TKExamActivity exam = exam(-1, true);
        ViewPager pager = turnTo(exam, -1);
        // Three question pages, the picture page and the answer card make five pages.
        assertEquals(5, pager.getAdapter().getCount());
        GridView card = (GridView) exam.findViewById(R.id.tk_census_gridview);
        // Question 2 gets a wrong answer. Its card cell, labelled with the 1-based number 2,
        // becomes activated, while the unanswered first cell does not.
        answer(exam, 1, 0);
        layout();
        assertEquals("2", ((TextView) card.getChildAt(1)).getText().toString());
        assertFalse(card.getChildAt(0).isActivated());
        assertTrue(card.getChildAt(1).isActivated());
        // Tapping the third cell turns the pager to page index 2.
        card.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());

        // Leaving without submitting returns the states, and no upload.
        exam.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Back gives an upload result of false and one state per question: 2 unanswered, 0 wrong,
        // 2 unanswered.
        assertFalse(shadowOf(exam).getResultIntent().getBooleanExtra(TKExamActivity.TK_EXAM_UPLOAD_RESULT, true));
        assertArrayEquals(new int[]{2, 0, 2}, shadowOf(exam).getResultIntent().getIntArrayExtra(TKExamActivity.TK_EXAM_JUDGMENT_RESULT));
        assertEquals(0, uploads.size());
    }

    @Test
    public void theDraftButtonOnAPageWithoutAQuestionOpensNothing() {
        // A null entry leaves page 1 without a question, so the draft button has no question to
        // open a popup for.
        questions.set(1, null);
        TKExamActivity exam = exam(-1, true);
        turnTo(exam, 1);
        exam.findViewById(R.id.tk_toolbar_draft_btn).performClick();
        assertNull(shadowOf(exam.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void submitUploadsTheAnswersAndPicturesThenTheMarkLeadsToTheResolution() {
        // Starts with two pictures. Page 3 is the picture page that follows the three questions.
        TKExamActivity exam = exam(-1, true, "/sdcard/a.png", "/sdcard/b.png");
        turnTo(exam, 3);
        // The first picture is deleted in the browser.
        GridView pictures = (GridView) exam.findViewById(R.id.tk_exam_picture_picker_gridview);
        // Item 0 opens the browser on the first picture, hence "1/2".
        pictures.performItemClick(null, 0, 0);
        Intent browse = shadowOf(exam).getNextStartedActivity();
        TKPictureBrowserActivity browser = Robolectric.buildActivity(TKPictureBrowserActivity.class, browse).setup().get();
        assertEquals("1/2", ((TextView) browser.findViewById(R.id.tk_picture_browser_index_textview)).getText().toString());
        browser.findViewById(R.id.tk_picture_browser_delete_btn).performClick();
        browser.findViewById(R.id.tk_picture_browser_back_btn).performClick();
        // The browser's result is handed back to the exam by hand. One picture, b, is left.
        shadowOf(exam).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals(1, pictures.getAdapter().getCount());
        // The album gives a picture, then nothing (no path is added for it).
        for (Intent picked : new Intent[]{new Intent().setData(Uri.parse("file:///sdcard/c.png")), new Intent()}) {
            // Each round opens the source dialog, picks the album and feeds back an OK result: the
            // first carries c's file URI, the second carries no data.
            exam.findViewById(R.id.tk_exam_picture_picker_add_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tk_picture_picker_image_source_dialog_ablum_btn).performClick();
            shadowOf(exam).receiveResult(shadowOf(exam).getNextStartedActivity(), Activity.RESULT_OK, picked);
        }

        // Question 1 is right, question 2 wrong and question 3 left, so the judgment states are 1,
        // 0, 2.
        answer(exam, 0, 2);
        answer(exam, 1, 0);
        submit(exam);
        // The callback got the very list the host passed, plus the paths left after the deletion
        // and the album pick, in that order.
        assertSame(questions, uploads.get(0)[0]);
        assertEquals(Arrays.asList("/sdcard/b.png", "/sdcard/c.png"), uploads.get(0)[1]);
        assertEquals(exam.getString(R.string.tk_upload_success), ShadowToast.getTextOfLatestToast());
        Intent result = shadowOf(exam).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(exam).getResultCode());
        assertTrue(result.getBooleanExtra(TKExamActivity.TK_EXAM_UPLOAD_RESULT, false));
        assertArrayEquals(new int[]{1, 0, 2}, result.getIntArrayExtra(TKExamActivity.TK_EXAM_JUDGMENT_RESULT));
        assertArrayEquals(new String[]{"/sdcard/b.png", "/sdcard/c.png"}, result.getStringArrayExtra(TKExamActivity.TK_EXAM_PICTURES_RESULT));

        // The mark screen is the next one the exam started, and its three counts follow the same
        // answers: one right, one wrong, one unanswered.
        TKMarkActivity mark = Robolectric.buildActivity(TKMarkActivity.class, shadowOf(exam).getNextStartedActivity()).setup().get();
        assertEquals("答对：1 题", ((TextView) mark.findViewById(R.id.tk_mark_right_textview)).getText().toString());
        assertEquals("答错：1 题", ((TextView) mark.findViewById(R.id.tk_mark_wrong_textview)).getText().toString());
        assertEquals("未答：1 题", ((TextView) mark.findViewById(R.id.tk_mark_noanswer_textview)).getText().toString());
        mark.findViewById(R.id.tk_mark_resolution_btn).performClick();
        // The mark screen's resolution button opens the resolution screen.
        assertEquals(TKResolutionActivity.class.getName(), shadowOf(mark).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTimeLimitSubmitsByItself() {
        // A one-second limit counting down shows 00:00:01 first, then submits by itself when time
        // runs out, with exactly one upload.
        TKExamActivity exam = exam(1, false);
        assertEquals("00:00:01", ((TextView) exam.findViewById(R.id.tk_toolbar_time_textview)).getText().toString());
        StandIn.waitUntil(exam::isFinishing);
        assertEquals(1, uploads.size());
    }

    @Test
    public void aPauseAndResumeWithinASecondKeepsOneClockRunning() throws Exception {
        TKExamActivity exam = exam(-1, true);
        // Real time is used here: Thread.sleep lets 2.5 seconds pass between the resume and the
        // reading.
        long start = System.currentTimeMillis();
        exam.onPause();
        exam.onResume();
        Thread.sleep(2500);
        layout();
        long seconds = (System.currentTimeMillis() - start) / 1000;
        String shown = ((TextView) exam.findViewById(R.id.tk_toolbar_time_textview)).getText().toString();
        // The clock reads HH:MM:SS, so everything from index 6 on is the seconds, which is enough
        // for a run under a minute.
        long counted = Long.parseLong(shown.substring(6));
        // At least one counted second shows the clock runs after the resume. At most the whole
        // seconds elapsed shows that no second clock adds to the count.
        assertTrue(shown, counted >= 1 && counted <= seconds);
    }

    @Test
    public void eachFailureCodeShowsItsMessageAndNoMark() {
        // Codes and messages pair by index, from -100 with tk_upload_false to -103 with
        // tk_upload_timeout.
        int[] codes = {-100, -101, -102, -103};
        int[] messages = {R.string.tk_upload_false, R.string.tk_upload_server_error, R.string.tk_upload_again, R.string.tk_upload_timeout};
        for (int i = 0; i < codes.length; i++) {
            uploadResult = codes[i];
            TKExamActivity exam = exam(-1, true);
            submit(exam);
            assertEquals(exam.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertFalse(shadowOf(exam).getResultIntent().getBooleanExtra(TKExamActivity.TK_EXAM_UPLOAD_RESULT, true));
            // After a failure the next screen started is an exam screen again, not the mark
            // screen.
            assertEquals(TKExamActivity.class.getName(), shadowOf(exam).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theResolutionShowsEachQuestionsResolutionThenTheReadOnlyPictures() {
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList("/sdcard/a.png", "/sdcard/b.png"));
        // The resolution starts without a result request, so its intent is read with
        // getNextStartedActivity.
        assertTrue(TKUtil.skipToResolution(host, questions, true, pictures, "期中考试", "p1"));
        TKResolutionActivity resolution = Robolectric.buildActivity(TKResolutionActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ViewPager pager = turnTo(resolution, 3);
        // Three question pages and the picture page; the resolution has no answer card.
        assertEquals(4, pager.getAdapter().getCount());
        // The pager holds the question's own resolution view directly as its child.
        assertSame(pager, questions.get(2).getResolutionView(resolution).getParent());
        assertEquals(View.GONE, resolution.findViewById(R.id.tk_exam_picture_picker_add_btn).getVisibility());
        ((GridView) resolution.findViewById(R.id.tk_exam_picture_picker_gridview)).performItemClick(null, 1, 1);
        // Item 1 opens the browser on the second picture, hence "2/2", and the read-only mode
        // hides delete.
        TKPictureBrowserActivity browser = Robolectric.buildActivity(TKPictureBrowserActivity.class, shadowOf(resolution).getNextStartedActivity()).setup().get();
        assertEquals("2/2", ((TextView) browser.findViewById(R.id.tk_picture_browser_index_textview)).getText().toString());
        assertEquals(View.GONE, browser.findViewById(R.id.tk_picture_browser_delete_btn).getVisibility());
        browser.findViewById(R.id.tk_picture_browser_back_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // Back returns RESULT_OK with the paths unchanged under the extra "urls".
        assertEquals(pictures, shadowOf(browser).getResultIntent().getStringArrayListExtra("urls"));
    }

    @Test
    public void invalidDataClosesTheScreensWithTheirMessage() {
        // The one-question resolution start takes a null paper id; the exam screen then sees the same data.
        assertTrue(TKUtil.skipToResolution(host, questions.get(0), true, null, "期中考试", null));
        // Built from that intent, the resolution screen finishes at once and shows
        // tk_data_useless.
        TKResolutionActivity resolution = Robolectric.buildActivity(TKResolutionActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(resolution.isFinishing());
        assertEquals(host.getString(R.string.tk_data_useless), ShadowToast.getTextOfLatestToast());

        // An exam screen built with no intent at all shows a second toast but does not close at
        // once. It is still open at first and has finished after 3 seconds of main-looper time.
        TKExamActivity exam = Robolectric.buildActivity(TKExamActivity.class).setup().get();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(exam.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(exam.isFinishing());
    }
}
