/*
 * Covers each question type from the entity side. That means the stem with an image from the base
 * URL of standIn's server, grading tap by tap, answers cached per user, and resolution text. It
 * also covers night mode and text size, the drag bar of a compound question, and the draft window.
 * Questions are built through question(), which gives every id its own folder under the cache dir,
 * where the stem image lands. setUp mounts external storage with registered space and sets user
 * 1001 before any question is made, and tearDown stops standIn.
 */
package com.aldevik.tikulibrary.tiku.entity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.aldevik.qystudent.StandIn;
import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.example.UbbTool.View.UbbView;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKDBUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TKQuestionTest {
    /**
     * The opaque colour the stem image must show at (20, 20).
     */
    private static final int RED = 0xFFE53935;
    /**
     * Made fresh for each test and stopped in tearDown.
     */
    private StandIn standIn;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Mounted storage with 1000 blocks of size 1000, all free and available, so the code sees
        // room on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // The first user of the cache checks; answers cached under one id must not show for
        // another.
        TKUser.setUserId("1001");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Type 1 single (key C), 2 multiple (key A and C), 3 true/false (key 错), 4 blank, 5 written. */
    private TKQuestionInterface question(int type, String id, boolean isLoadUserData) {
        // Each id gets its own folder, passed as the last string argument, so the downloaded stem
        // image can be found per question.
        File folder = new File(activity.getCacheDir(), id);
        folder.mkdirs();
        // The stem is an image from standIn's server, followed by a bold word and plain text.
        String topic = "<img src=\"" + standIn.server.baseUrl() + "/files/red-square.png\"/><b>看图</b>作答";
        ArrayList<String> options = new ArrayList<>(Arrays.asList("甲", "乙", "丙"));
        String path = folder.getPath();
        // Key indices: single [2], multiple [0, 2], and judge [1] of its two options. Blank and
        // written questions take no options and no isLoadUserData flag, and have text keys.
        switch (type) {
            case 1:
                return new TKSinpleChoice(activity, "期中", "p1", id, 1, 5, topic, options, new ArrayList<>(Arrays.asList(2)), null, null, null, null, false, null, path, isLoadUserData);
            case 2:
                return new TKMultipleChoice(activity, "期中", "p1", id, 2, 5, topic, options, new ArrayList<>(Arrays.asList(0, 2)), null, null, null, null, false, null, path, isLoadUserData);
            case 3:
                return new TKJudge(activity, "期中", "p1", id, 3, 5, topic, new ArrayList<>(Arrays.asList("对", "错")), new ArrayList<>(Arrays.asList(1)), null, null, null, null, false, null, path, isLoadUserData);
            case 4:
                return new TKBlank(activity, "期中", "p1", id, 4, 5, topic, new ArrayList<String>(), new ArrayList<>(Arrays.asList("3", "4")), null, null, null, null, false, null, path);
            default:
                return new TKLetter(activity, "期中", "p1", id, 5, 5, topic, new ArrayList<String>(), new ArrayList<>(Arrays.asList("略")), null, null, null, null, false, null, path);
        }
    }

    /**
     * The view must already have a non-zero size, or createBitmap throws.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static String text(View view, int id) {
        return ((UbbView) view.findViewById(id)).getText();
    }

    @Test
    public void eachTypeShowsItsStemWithTheImageFetchedFromTheServer() {
        for (int type = 1; type <= 5; type++) {
            View exam = question(type, "image" + type, false).getExamView(activity);
            activity.setContentView(exam);
            UbbView topic = (UbbView) exam.findViewById(R.id.tk_topic_view);
            File image = new File(activity.getCacheDir(), "image" + type + "/red-square.png");
            // Waits until the image file exists in the question's folder and the stem is laid out
            // at least 40 high, that is, with the image in it.
            StandIn.waitUntil(() -> image.exists() && topic.getHeight() >= 40);
            assertEquals(RED, draw(topic).getPixel(20, 20));
            assertEquals("\ufeff看图作答", topic.getText());
        }
    }

    @Test
    public void tapsRecordTheAnswerAndEachTypeGradesIt() {
        // The count before the taps, so only broadcasts caused by these taps are compared.
        int broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents().size();
        // Taps, then the answer and the state after each: 2 unanswered, 0 wrong, 1 right, 3 not marked.
        assertGrades(question(1, "grade1", false), new int[]{0, 0, 2}, "0", 0, "0", 0, "2", 1);
        // Single choice keeps "0" on a repeated tap of the same option. Multiple choice toggles:
        // the second tap on index 1 removes it, leaving 0,2, which is the key.
        assertGrades(question(2, "grade2", false), new int[]{0, 1, 2, 1}, "0", 0, "0,1", 0, "0,1,2", 0, "0,2", 1);
        assertGrades(question(3, "grade3", false), new int[]{0, 1}, "0", 0, "1", 1);
        assertGrades(question(4, "grade4", false), new int[]{});
        assertGrades(question(5, "grade5", false), new int[]{});
        // Nine taps give eight broadcasts. The repeated tap on the single choice's first option,
        // which leaves its answer as it was, is expected to add none.
        assertEquals(broadcasts + 8, shadowOf(activity.getApplication()).getBroadcastIntents().size());
    }

    /**
     * answersAndStates holds pairs, an answer then a state, one pair per tap.
     */
    private void assertGrades(TKQuestionInterface question, int[] taps, Object... answersAndStates) {
        ViewGroup options = (ViewGroup) question.getExamView(activity).findViewById(R.id.tk_answer_contrain);
        assertNull(question.getUserAnswer());
        // Untouched, the choice types start unanswered (2), and the blank and written types not
        // marked (3).
        assertEquals(question.getType() > 3 ? 3 : 2, question.getAnswerState());
        // Having no taps marks the blank and written types, which show no option views. The judge
        // shows two options and the other choice types three.
        assertEquals(taps.length == 0 ? 0 : question.getType() == 3 ? 2 : 3, options.getChildCount());
        for (int i = 0; i < taps.length; i++) {
            options.getChildAt(taps[i]).performClick();
            assertEquals(answersAndStates[2 * i], question.getUserAnswer());
            assertEquals(answersAndStates[2 * i + 1], question.getAnswerState());
        }
    }

    @Test
    public void aCachedAnswerComesBackForTheSameUserOnly() {
        // User 1001 answers A and C and caches them. A new question with the same id and
        // isLoadUserData true loads 0,2 back.
        tap(question(2, "cache", true), 0, 2).cacheAnswer(activity);
        assertEquals("0,2", question(2, "cache", true).getUserAnswer());
        TKUser.setUserId("1002");
        // User 1002 sees nothing of 1001's answer, then caches an answer of 1.
        assertNull(question(2, "cache", true).getUserAnswer());
        tap(question(2, "cache", true), 1).cacheAnswer(activity);
        // Clearing an answer deletes the user's own cached answer only.
        TKUser.setUserId("1001");
        // Tapping 0 and 2 on the reloaded 0,2 toggles both off, so 1001's cached answer is removed
        // and comes back null, while 1002's answer of 1 stays.
        tap(question(2, "cache", true), 0, 2).cacheAnswer(activity);
        assertNull(question(2, "cache", true).getUserAnswer());
        TKUser.setUserId("1002");
        assertEquals("1", question(2, "cache", true).getUserAnswer());
    }

    private TKQuestionInterface tap(TKQuestionInterface question, int... positions) {
        ViewGroup options = (ViewGroup) question.getExamView(activity).findViewById(R.id.tk_answer_contrain);
        for (int position : positions) {
            options.getChildAt(position).performClick();
        }
        return question;
    }

    @Test
    public void theResolutionShowsTheCorrectAnswer() {
        // The single choice is answered A against key C. With no resolution text passed, the
        // no-resolution hint shows.
        View single = tap(question(1, "resolution1", true), 0).getResolutionView(activity);
        assertEquals("C", text(single, R.id.tk_resolution_correct_answer_view));
        assertEquals("A", text(single, R.id.tk_resolution_user_answer_view));
        assertEquals(activity.getString(R.string.tk_user_answer_wrong_hini), text(single, R.id.tk_resolution_user_answer_state_view));
        assertEquals(activity.getString(R.string.tk_have_not_user_resolution_hini), text(single, R.id.tk_resolution_view));
        // Choice keys show as letters joined by a full-width comma. The judge shows its option
        // text, and the blank shows its key texts.
        assertEquals("A，C", text(question(2, "resolution2", false).getResolutionView(activity), R.id.tk_resolution_correct_answer_view));
        assertEquals("错", text(question(3, "resolution3", false).getResolutionView(activity), R.id.tk_resolution_correct_answer_view));
        assertEquals("3，4", text(question(4, "resolution4", false).getResolutionView(activity), R.id.tk_resolution_correct_answer_view));

        // A collected question comes back from storage with its key.
        question(1, "collected", false).collectExam(activity);
        // Read back by question id from storage, the collected question still carries its key.
        TKQuestionInterface collected = TKDBUtil.queryExamCollect(activity, "collected");
        assertEquals("C", text(collected.getResolutionView(activity), R.id.tk_resolution_correct_answer_view));
    }

    @Test
    public void theExamAndResolutionPagesEachTakeTheSameNightStateAndTextSize() {
        // One size for every page, read from the dimension resource.
        float size = activity.getResources().getDimension(R.dimen.tk_height_font_size);
        for (int type = 1; type <= 3; type++) {
            TKQuestionInterface question = question(type, "style" + type, false);
            View exam = question.getExamView(activity);
            View resolution = question.getResolutionView(activity);
            // State 1 is night and 0 is day.
            question.setExamState(activity, 1);
            question.setResolutionState(activity, 1);
            question.setExamTextSize(size);
            question.setResolutionTextSize(size);
            // The resolution background taking the night colour checks state 1, and its stem's
            // font size checks the text size.
            assertEquals(activity.getResources().getColor(R.color.tk_night_bg_color), ((ColorDrawable) resolution.getBackground()).getColor());
            assertEquals(size, ((UbbView) resolution.findViewById(R.id.tk_resolution_topic_view)).getFontSize(), 0);
            // Back to day, the resolution page first.
            question.setResolutionState(activity, 0);
            question.setExamState(activity, 0);
            // Setting the resolution page back first must not leave the exam page in night: its
            // background ends in the day colour.
            assertEquals(activity.getResources().getColor(R.color.tk_day_bg_color), ((ColorDrawable) exam.getBackground()).getColor());
        }
    }

    @Test
    public void aCompoundQuestionShowsBothStemsAndItsBarDragsTheSplit() {
        // A compound question: complex is set to true with a material stem, two options, and key
        // index 1.
        View exam = new TKSinpleChoice(activity, "期中", "p1", "complex", 1, 5, "小题", new ArrayList<>(Arrays.asList("甲", "乙")),
                new ArrayList<>(Arrays.asList(1)), null, null, null, null, true, "材料", activity.getCacheDir().getPath(), false).getExamView(activity);
        activity.setContentView(exam);
        // Heights are read below, so layout must have run first.
        StandIn.settle();
        assertEquals("材料", text(exam, R.id.tk_complex_topic_view));
        assertEquals("小题", text(exam, R.id.tk_topic_view));
        View content = exam.findViewById(R.id.tk_content_view);
        View stem = exam.findViewById(R.id.tk_change_view);
        // A point 5 pixels below the bottom of the stem, on the drag bar.
        int bar = stem.getHeight() + 5;
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, bar, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 45, 0));
        // Dragging to y 45 makes the stem 40 high: the 5-pixel offset of the grab point is kept.
        assertEquals(40, stem.getLayoutParams().height);
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -100, 0));
        // Dragging above the top clamps the stem height to 0.
        assertEquals(0, stem.getLayoutParams().height);
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 5000, 0));
        // Dragging far below clamps it, so the stem and the bar together fill the content view.
        assertEquals(content.getHeight() - exam.findViewById(R.id.tk_drag_view).getHeight(), stem.getLayoutParams().height);
    }

    @Test
    public void theDraftUndoesAndRedoesStrokes() {
        TKQuestionInterface question = question(1, "draft", false);
        activity.setContentView(question.getExamView(activity));
        StandIn.settle();
        // The draft opens in a popup at the bottom of the decor view and is then found as the
        // latest popup shown.
        question.showDraftWindow(activity, 0, activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        View draft = window.getContentView().findViewById(R.id.tk_draft_view);
        // The draft view must be laid out before it can be drawn on and rendered.
        StandIn.waitUntil(() -> draft.getWidth() > 0);
        // One horizontal stroke at y 50 from x 10 to 200; the pixel at x 150 lies on it.
        draft.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        draft.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 50, 0));
        draft.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 50, 0));
        assertEquals(0xFF000000, draw(draft).getPixel(150, 50));
        // Undo removes the stroke and redo puts it back.
        window.getContentView().findViewById(R.id.tk_draftbar_undo_btn).performClick();
        assertEquals(false, draw(draft).getPixel(150, 50) == 0xFF000000);
        window.getContentView().findViewById(R.id.tk_draftbar_redo_btn).performClick();
        assertEquals(0xFF000000, draw(draft).getPixel(150, 50));
        // After clean, redo has nothing to restore, so the stroke stays gone.
        window.getContentView().findViewById(R.id.tk_draftbar_clean_btn).performClick();
        window.getContentView().findViewById(R.id.tk_draftbar_redo_btn).performClick();
        assertEquals(false, draw(draft).getPixel(150, 50) == 0xFF000000);
        // Close hides the window, which isDraftShowing then reports.
        window.getContentView().findViewById(R.id.tk_draftbar_close_btn).performClick();
        assertEquals(false, question.isDraftShowing());
    }
}
