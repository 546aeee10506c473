/*
 * Robolectric tests that walk one task's study units from login to their results on the server.
 * openTask logs in through StandIn, waits for the first tab's task list and taps a task, then
 * builds StudyFileContentListActivity from the intent the main screen recorded. openSummary goes
 * on into StudentSummaryActivity, and openAlbum goes on into AlbumActivity. Each screen is built
 * from the intent its caller recorded, and results go back by hand with receiveResult. The
 * assertions read both the views and standIn.server.data, so they check what was sent as well as
 * what is shown. Each test gets a fresh StandIn in setUp, which tearDown stops.
 */
package com.aldevik.qystudent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.StandIn;
import com.aldevik.qystudent.adapter.PictureSelectorAdapter;
import com.aldevik.qystudent.model.StudentSummary;
import com.aldevik.qystudent.model.StudyFileContentListChild;
import com.aldevik.qystudent.model.UserVideoRecord;
import com.aldevik.qystudent.utils.db.DataBaseTool;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The micro-lesson and student-summary units of a task, with the album that picks a summary's pictures. */
@RunWith(RobolectricTestRunner.class)
public class StudyFileUnitsTest {
    /**
     * Built anew for every test; its server's data is the JSON the assertions inspect and edit.
     */
    private StandIn standIn;
    /**
     * content and units stay null until openTask has run, so each test that uses them calls
     * openTask first, directly or through openSummary.
     */
    private StudyFileContentListActivity content;
    private ExpandableListView units;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Logs in and opens yesterday's second task, whose units are a micro-lesson and a student summary. */
    private void openTask() {
        MainActivity main = StandIn.login("student1", "123456");
        // The content fragment may not be there yet right after login; without this wait the
        // lookup below could return null.
        StandIn.waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.flContent) != null);
        ExpandableListView tasks = ((PullToRefreshExpandableListView) main.getFragmentManager().findFragmentById(R.id.flContent)
                .getView().findViewById(R.id.list)).getRefreshableView();
        // The wanted task sits in group 1, so the list must hold at least two day groups before
        // the tap.
        StandIn.waitUntil(() -> tasks.getExpandableListAdapter().getGroupCount() > 1);
        StandIn.clickChild(tasks, 1, 1);
        // getNextStartedActivity removes the recorded intent, so a later call sees only screens
        // started after this one.
        content = Robolectric.buildActivity(StudyFileContentListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        units = content.findViewById(R.id.elvContent);
        // The task's units sit in a single group: child 0 is the micro-lesson and child 1 is the
        // summary.
        StandIn.waitUntil(() -> units.getExpandableListAdapter().getGroupCount() == 1);
    }

    private StudentSummaryActivity openSummary() {
        openTask();
        // Child 1 of group 0 is the student summary unit.
        StandIn.clickChild(units, 0, 1);
        return Robolectric.buildActivity(StudentSummaryActivity.class, shadowOf(content).getNextStartedActivity()).setup().get();
    }

    /** Opens the album from the summary screen and waits until it shows the first folder's pictures. */
    private static AlbumActivity openAlbum(StudentSummaryActivity summary, int pictures) {
        summary.findViewById(R.id.btnPictures).performClick();
        // peek leaves the album's intent queued, so the submit test can later take it with
        // getNextStartedActivity and pass it to receiveResult.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(summary).peekNextStartedActivity()).setup().get();
        // The grid holds the first folder's pictures, so the wait ends once that folder's count is
        // shown; a caller passing the wrong count waits in vain.
        StandIn.waitUntil(() -> ((GridView) album.findViewById(R.id.gvAlbum)).getAdapter().getCount() == pictures);
        return album;
    }

    private static void pick(AlbumActivity album, int position) {
        GridView grid = album.findViewById(R.id.gvAlbum);
        // A fresh item view is built from the adapter and its image clicked, so the selection goes
        // through the adapter's own click handling without a laid-out grid.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.content_image).performClick();
    }

    private static File picture(String path, int content) throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), path);
        picture.getParentFile().mkdirs();
        // Each file is three bytes whose last byte is the content argument, so files differ;
        // picture("DCIM/summary.png", 3) writes {1, 2, 3}, which the upload's size of 3 later
        // confirms.
        return Files.write(picture.toPath(), new byte[]{1, 2, (byte) content}).toFile();
    }

    @Test
    public void watchingEveryVideoMarksThemAndFinishesTheUnit() {
        String first = standIn.server.baseUrl() + "/files/study/adding-same-signs.mp4";
        // A local record for the first video's URL is what marks it as watched before the unit is
        // opened.
        DataBaseTool.insert(RuntimeEnvironment.getApplication(), "video_study_record_table", new UserVideoRecord("1001", first, "1"));
        openTask();
        StudyFileContentListChild unit = (StudyFileContentListChild) units.getExpandableListAdapter().getChild(0, 0);
        StandIn.clickChild(units, 0, 0);
        GridView[] grid = new GridView[1];
        // The video grid lives in a dialog; the one-element array lets the lambda hand the found
        // grid back out.
        StandIn.waitUntil(() -> (grid[0] = ShadowDialog.getLatestDialog().findViewById(R.id.gvVideo)) != null);
        // the first video was watched before, on this device
        assertEquals(View.VISIBLE, grid[0].getAdapter().getView(0, null, grid[0]).findViewById(R.id.ivTick).getVisibility());
        assertEquals(View.INVISIBLE, grid[0].getAdapter().getView(1, null, grid[0]).findViewById(R.id.ivTick).getVisibility());

        grid[0].performItemClick(null, 1, 0);
        Intent play = shadowOf(content).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(standIn.server.baseUrl() + "/files/study/adding-opposite-signs.mp4", play.getDataString());
        assertEquals("video/*", play.getType());
        assertEquals(View.VISIBLE, grid[0].getAdapter().getView(1, null, grid[0]).findViewById(R.id.ivTick).getVisibility());
        // A count of exactly 1 shows that the watch was stored once for that URL.
        assertEquals(1, DataBaseTool.getCount(content, false, "video_study_record_table", null,
                new String[]{"url"}, new String[]{play.getDataString()}, null, null, null));
        // Once both videos are watched the unit is expected to turn finished, and the server is
        // expected to record a finishDay for it.
        StandIn.waitUntil(unit::isHasFinish);
        JsonObject record = null;
        // The loop keeps the last progress entry with unitId 7101, the micro-lesson's unit.
        for (JsonElement element : standIn.server.data.getAsJsonArray("studyProgress")) {
            if (element.getAsJsonObject().get("unitId").getAsInt() == 7101) {
                record = element.getAsJsonObject();
            }
        }
        assertTrue(record.has("finishDay"));
    }

    @Test
    public void anEmptySummaryIsNotSentAndOneWithAPictureIsStoredAndFinishesTheUnit() throws Exception {
        picture("DCIM/summary.png", 3);
        // the micro-lesson is learned and the summary, the task's last unit, is not
        standIn.server.data.getAsJsonArray("studyProgress").get(1).getAsJsonObject().addProperty("unitId", 7101);
        StudentSummaryActivity summary = openSummary();
        ListView history = summary.findViewById(R.id.lvSummary);
        // The history starts with one earlier summary.
        StandIn.waitUntil(() -> history.getAdapter().getCount() == 1);
        summary.findViewById(R.id.btnSubmit).performClick();
        assertEquals(summary.getString(R.string.summary_empty), ShadowToast.getTextOfLatestToast());
        // settle lets any request run, so the unchanged summary count proves that the empty submit
        // sent nothing.
        StandIn.settle();
        assertEquals(1, standIn.server.data.getAsJsonArray("studySummaries").size());
        ((EditText) summary.findViewById(R.id.etSummary)).setText("异号两数相加，取绝对值较大的数的符号。");
        // Only DCIM/summary.png exists, so the first folder shows exactly one picture.
        AlbumActivity album = openAlbum(summary, 1);
        pick(album, 0);
        album.findViewById(R.id.btnConfirm).performClick();
        // The queued album intent, the album's result code and its result intent are handed to the
        // summary as its activity result.
        shadowOf(summary).receiveResult(shadowOf(summary).getNextStartedActivity(), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        summary.findViewById(R.id.btnSubmit).performClick();

        // The new summary joins at index 0, ahead of the earlier one.
        StandIn.waitUntil(() -> history.getAdapter().getCount() == 2);
        StudentSummary added = (StudentSummary) history.getAdapter().getItem(0);
        assertEquals("异号两数相加，取绝对值较大的数的符号。", added.getContent());
        JsonObject file = standIn.server.data.getAsJsonArray("uploadedFiles").get(0).getAsJsonObject();
        assertEquals(3, file.get("size").getAsInt());
        // The summary's file URL is the server base, then /uploads/, then the uploaded file's
        // fileUuid.
        assertEquals(standIn.server.baseUrl() + "/uploads/" + file.get("fileUuid").getAsString(), added.getFileUrls().get(0));
        // A successful submit empties the text box.
        assertEquals("", ((EditText) summary.findViewById(R.id.etSummary)).getText().toString());

        summary.finish();
        // summary.getIntent() is the intent that content started it with, so the summary's result
        // comes back to the units screen as the answer to that start.
        shadowOf(content).receiveResult(summary.getIntent(), shadowOf(summary).getResultCode(), shadowOf(summary).getResultIntent());
        assertTrue(((StudyFileContentListChild) units.getExpandableListAdapter().getChild(0, 1)).isHasFinish());
        content.finish();
        // The default of 0 makes a missing study_state extra fail the check.
        assertEquals(2, shadowOf(content).getResultIntent().getIntExtra("study_state", 0));
    }

    @Test
    public void deletingASummaryRemovesIt() {
        StudentSummaryActivity summary = openSummary();
        ListView history = summary.findViewById(R.id.lvSummary);
        StandIn.waitUntil(() -> history.getAdapter().getCount() == 1);
        // The delete control is clicked on a freshly built row view, and the test then waits for
        // both the list and the server data to drop to zero.
        history.getAdapter().getView(0, null, history).findViewById(R.id.tvDelete).performClick();
        StandIn.waitUntil(() -> history.getAdapter().getCount() == 0);
        assertEquals(0, standIn.server.data.getAsJsonArray("studySummaries").size());
    }

    @Test
    public void pickingMorePicturesThanAllowedShowsTheLimitAndAnotherFolderCanBeChosen() throws Exception {
        // Ten pictures go into DCIM and one into Pictures, so the first folder shows ten and the
        // second shows one.
        for (int i = 0; i < 10; i++) {
            picture("DCIM/" + i + ".png", i);
        }
        picture("Pictures/board.jpg", 10);
        AlbumActivity album = openAlbum(openSummary(), 10);
        // The tenth pick goes past the limit: the toast appears and the selection stays at nine.
        for (int i = 0; i < 10; i++) {
            pick(album, i);
        }
        assertEquals(album.getString(R.string.overtop_limit_to_the_number_of_pictures), ShadowToast.getTextOfLatestToast());
        GridView grid = album.findViewById(R.id.gvAlbum);
        assertEquals(9, ((PictureSelectorAdapter) grid.getAdapter()).getSelected().size());

        album.findViewById(R.id.btnFolder).performClick();
        Dialog folders = ShadowDialog.getLatestDialog();
        ((ListView) folders.findViewById(R.id.window_list)).performItemClick(null, 1, 0);
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(folders.isShowing());
    }
}
