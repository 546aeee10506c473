/*
 * Robolectric tests for ExamFragment, opened from the second bottom-bar button of the main screen
 * after login. setUp also creates TikuDownloadService and waits until the paper list holds four
 * day groups. downloadAndOpen taps a paper once, waits until its row reads as downloaded, and taps
 * again to open it. started drains the main screen's started intents until one targets the wanted
 * class. Tests then drive TKExamActivity and TKResolutionActivity, and check the row views,
 * TKUtil's static exam data and the server's paperAnswers and uploadedFiles records.
 */
package com.aldevik.qystudent.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.StandIn;
import com.aldevik.qystudent.activity.MainActivity;
import com.aldevik.qystudent.activity.SelectSubjectActivity;
import com.aldevik.qystudent.model.ExamPaperGroup;
import com.aldevik.qystudent.utils.ImageCompressTool;
import com.aldevik.qystudent.utils.User;
import com.aldevik.tikulibrary.tiku.activity.TKExamActivity;
import com.aldevik.tikulibrary.tiku.activity.TKResolutionActivity;
import com.aldevik.tikulibrary.tiku.util.TKUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import download.TikuDownloadService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The exams tab of the main screen: the list, its subject filter, a paper's download, exam and upload. */
@RunWith(RobolectricTestRunner.class)
public class ExamFragmentTest {
    private StandIn standIn;
    private MainActivity main;
    private ExamFragment fragment;
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        main = StandIn.login("student1", "123456");
        // The download service is created before any paper is tapped.
        Robolectric.buildService(TikuDownloadService.class).create();
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(1).performClick();
        // The wait ends only when the content fragment is an ExamFragment, not the tab that was
        // shown before.
        StandIn.waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.flContent) instanceof ExamFragment);
        fragment = (ExamFragment) main.getFragmentManager().findFragmentById(R.id.flContent);
        list = ((PullToRefreshExpandableListView) fragment.getView().findViewById(R.id.exam_list)).getRefreshableView();
        // tomorrow, today, yesterday and three days ago
        StandIn.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 4);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Each helper looks at child 0 of a group, the day's first paper.
     */
    private ExamPaperGroup.QuestionBean row(int group) {
        return (ExamPaperGroup.QuestionBean) list.getExpandableListAdapter().getChild(group, 0);
    }

    private void tap(int group) {
        StandIn.clickChild(list, group, 0);
    }

    /** Taps the group's paper, which downloads it, then taps it again to open it. */
    private void downloadAndOpen(int group) {
        tap(group);
        // The row's child view is rebuilt with getChildView, so its state text is read fresh on
        // every check.
        StandIn.waitUntil(() -> main.getString(R.string.dl_exists_hini).equals(((TextView) list.getExpandableListAdapter()
                .getChildView(group, 0, false, null, list).findViewById(R.id.tv_download_state_textview_exam)).getText().toString()));
        tap(group);
    }

    /** Waits until the main screen starts the given screen (skipping others), and returns its intent. */
    private Intent started(Class<?> screen) {
        Intent[] intent = new Intent[1];
        // Every call removes one intent, so intents for other screens are dropped while waiting;
        // the array carries the matching intent out of the lambda.
        StandIn.waitUntil(() -> (intent[0] = shadowOf(main).getNextStartedActivity()) != null
                && intent[0].getComponent().getClassName().equals(screen.getName()));
        return intent[0];
    }

    private static ViewPager turnTo(Activity exam, int fromEnd) {
        ViewPager pager = (ViewPager) exam.findViewById(R.id.tk_content_pager);
        // The page is counted from the end without smooth scrolling: with 8 pages, fromEnd 2 gives
        // page 6 and fromEnd 1 gives the last page, 7.
        pager.setCurrentItem(pager.getAdapter().getCount() - fromEnd, false);
        // Idling the main looper for 100 ms lets the page change's posted work run before the
        // caller looks at the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return pager;
    }

    @Test
    public void theListLoadsAndTheSubjectFilterNarrowsIt() {
        // The subject must be known before the rows are read, or the list may not reflect it yet.
        StandIn.waitUntil(() -> User.getInstance().getTextBookSubject() != null);
        // Group 2 is yesterday, whose first paper is this unit test.
        assertEquals("第一单元测验", row(2).getName());
        fragment.getView().findViewById(R.id.tvSubject).performClick();
        Intent intent = started(SelectSubjectActivity.class);
        SelectSubjectActivity select = Robolectric.buildActivity(SelectSubjectActivity.class, intent).setup().get();
        ((GridView) select.findViewById(R.id.gvSubject)).performItemClick(null, 2, 0);
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        ExpandableListAdapter exams = list.getExpandableListAdapter();
        StandIn.waitUntil(() -> exams.getGroupCount() == 1);
        assertEquals("英语", ((TextView) fragment.getView().findViewById(R.id.tvSubject)).getText().toString());
        assertEquals("英语阅读练习", row(0).getName());
    }

    @Test
    public void aPaperDownloadsOpensAndItsAnswersAndPictureUpload() throws Exception {
        downloadAndOpen(2);
        Intent started = started(TKExamActivity.class);
        TKExamActivity exam = Robolectric.buildActivity(TKExamActivity.class, started).setup().get();
        // The pager has 8 pages, while 6 answers are sent later.
        assertEquals(8, turnTo(exam, 2).getAdapter().getCount());
        assertEquals("Q101-6", TKUtil.getDataList().get(5).getQuestionId());
        // The second option is the right one of question 1 ("3") and of the true/false question 3 ("错误").
        for (int question : new int[]{0, 2}) {
            ((ViewGroup) TKUtil.getDataList().get(question).getExamView(exam).findViewById(R.id.tk_answer_contrain)).getChildAt(1).performClick();
        }
        // The three-byte file becomes the uploaded picture, which is why the uploaded size is 3.
        File picture = new File(Environment.getExternalStorageDirectory(), "answer.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        exam.findViewById(R.id.tk_exam_picture_picker_add_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tk_picture_picker_image_source_dialog_ablum_btn).performClick();
        // The album's answer is a file Uri for the picture, delivered as if the picker returned
        // it.
        shadowOf(exam).receiveResult(shadowOf(exam).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        turnTo(exam, 1);
        exam.findViewById(R.id.tk_census_submit_btn).performClick();
        // Submitting from the last page uploads the answers and finishes the exam screen.
        StandIn.waitUntil(exam::isFinishing);

        JsonObject record = standIn.server.data.getAsJsonArray("paperAnswers").get(0).getAsJsonObject();
        assertEquals("P-101", record.get("paperUuId").getAsString());
        assertEquals(1, record.get("ownerId").getAsInt());
        JsonArray answers = record.getAsJsonArray("answers");
        assertEquals(6, answers.size());
        // Questions 1 and 3 were answered with option B and marked correct; question 4, left
        // alone, is sent with isCorrect 0 and an empty answer.
        assertEquals("{\"uuid\":\"Q101-1\",\"isCorrect\":1,\"answer\":[\"B\"]}", answers.get(0).toString());
        assertEquals("{\"uuid\":\"Q101-3\",\"isCorrect\":1,\"answer\":[\"B\"]}", answers.get(2).toString());
        assertEquals("{\"uuid\":\"Q101-4\",\"isCorrect\":0,\"answer\":[]}", answers.get(3).toString());
        JsonObject file = standIn.server.data.getAsJsonArray("uploadedFiles").get(0).getAsJsonObject();
        assertEquals(3, file.get("size").getAsInt());
        // The answer record names the uploaded picture by the same fileUuid the upload stored.
        assertEquals(file.get("fileUuid"), record.getAsJsonArray("fileUuids").get(0));

        // The result reaches the tab, and the local finish record opens the paper again without an uploader.
        shadowOf(main).receiveResult(started, shadowOf(exam).getResultCode(), shadowOf(exam).getResultIntent());
        // After the exam's result reaches the tab, the row holds the local picture path.
        assertEquals(Arrays.asList(picture.getPath()), row(2).getUserFileList());
        tap(2);
        // The default of true makes a missing isUploadAble extra fail the check.
        assertFalse(started(TKExamActivity.class).getBooleanExtra("isUploadAble", true));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLargePictureThatCannotBeDecodedIsNotCompressed() throws Exception {
        File scan = new File(Environment.getExternalStorageDirectory(), "scan.tif");
        // 200 KiB of zero bytes is no image either method can decode, so both report failure
        // instead of writing a JPEG.
        Files.write(scan.toPath(), new byte[200 * 1024]);
        assertFalse(ImageCompressTool.compress(scan.getPath(), scan.getPath() + ".jpeg"));
        assertFalse(ImageCompressTool.compress2(scan.getPath(), scan.getPath() + ".jpeg"));
    }

    @Test
    public void aFinishedPaperOpensInReview() {
        // Group 3, three days ago, holds a finished paper, which opens in TKResolutionActivity.
        downloadAndOpen(3);
        started(TKResolutionActivity.class);
        assertEquals("英语阅读练习", TKUtil.getPaperTitle());
    }

    @Test
    public void failuresShowTheirMessageAndRetryReloads() throws Exception {
        // A paper that unpacks without its document.json
        File paper = new File(Environment.getExternalStorageDirectory(), "LDBDownload/P-101.xep");
        paper.getParentFile().mkdirs();
        // The archive holds a single images entry, so the open fails with xep_open_false_hini.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(paper))) {
            zip.putNextEntry(new ZipEntry("images/a.png"));
        }
        tap(2);
        StandIn.waitUntil(() -> main.getString(R.string.xep_open_false_hini).equals(ShadowToast.getTextOfLatestToast()));
        // The failed open leaves no dialog on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The server answers with a failure code while it does not know the learner.
        JsonElement users = standIn.server.data.remove("users");
        standIn.server.data.add("users", new JsonArray());
        // onRefresh reloads directly, without a pull gesture.
        fragment.onRefresh();
        TextView warning = (TextView) fragment.getView().findViewById(R.id.wait_warm_textview);
        StandIn.waitUntil(warning::isShown);
        assertEquals(main.getString(R.string.prompt_request_falsed), warning.getText().toString());

        // With the users restored, the retry button reloads the list and it shows its four groups
        // again.
        standIn.server.data.add("users", users);
        fragment.getView().findViewById(R.id.wait_warm_reconnect_btn).performClick();
        StandIn.waitUntil(() -> list.isShown() && !warning.isShown());
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
    }
}
