/*
 * Follows a study task from the main screen's list into its unit screen and back, against a
 * StandIn server whose JSON data the tests both change and read. The helpers share one flow. tasks
 * creates the download service and waits for the list. open taps the first task and builds the
 * unit screen from the intent the main screen started for a result. close hands that screen's
 * result back so the list shows the task's state. Progress is checked in the server's
 * studyProgress records, and submitted answers in its paperAnswers list.
 */
package com.aldevik.qystudent.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.StandIn;
import com.aldevik.qystudent.model.StudyFileChild;
import com.aldevik.qystudent.model.StudyFileContentListChild;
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

import download.TikuDownloadService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A task of the study-files tab opened from the main screen: its units, studying a text unit and an exam unit. */
@RunWith(RobolectricTestRunner.class)
public class StudyFileContentListActivityTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** The stand-in's record of the learner's unit, or null before it is started. */
    private JsonObject progress(int unitId) {
        // Returns the first record with a matching unitId; a later duplicate would not be seen.
        for (JsonElement record : standIn.server.data.getAsJsonArray("studyProgress")) {
            if (record.getAsJsonObject().get("unitId").getAsInt() == unitId) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    /** The main screen's study-task list, once it has loaded. */
    private static ExpandableListView tasks(MainActivity main) {
        // Creating the service fills TikuDownloadService's static controller, which stays null
        // until onCreate runs. The paper download later in the test depends on it.
        Robolectric.buildService(TikuDownloadService.class).create();
        // The study-task fragment is added after login, so its view is looked up only once it
        // exists.
        StandIn.waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.flContent) != null);
        ExpandableListView tasks = ((PullToRefreshExpandableListView) main.getFragmentManager().findFragmentById(R.id.flContent)
                .getView().findViewById(R.id.list)).getRefreshableView();
        // The list's groups arrive from the server after the fragment appears.
        StandIn.waitUntil(() -> tasks.getExpandableListAdapter().getGroupCount() > 0);
        return tasks;
    }

    /** Opens the first task of the main screen's list and waits for its units. */
    private static StudyFileContentListActivity open(MainActivity main, ExpandableListView tasks) {
        // Child 0 of group 0 is the first task. The main screen starts the unit screen for a
        // result, so that intent is taken and built into a running activity.
        StandIn.clickChild(tasks, 0, 0);
        StudyFileContentListActivity content = Robolectric.buildActivity(StudyFileContentListActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The first task has one lesson, so one group means its units have loaded.
        StandIn.waitUntil(() -> ((ExpandableListView) content.findViewById(R.id.elvContent)).getExpandableListAdapter().getGroupCount() == 1);
        return content;
    }

    /** Leaves the task's screen and hands its result to the main screen, which shows the task's state. */
    private static String close(MainActivity main, ExpandableListView tasks, StudyFileContentListActivity content) {
        // finish only marks the screen as finishing. The result is then passed by hand, because
        // Robolectric does not deliver it.
        content.finish();
        shadowOf(main).receiveResult(content.getIntent(), shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
        // The state is a text code read from the first task's row: "1" after one of two units, and
        // "2" after both, as the test shows.
        return ((StudyFileChild) tasks.getExpandableListAdapter().getChild(0, 0)).getState();
    }

    /** Waits until the screen opens the exam screen, and returns its intent. */
    private static Intent startedExam(Activity activity) {
        // Polls until the next intent started for a result targets TKExamActivity, then removes it
        // from the queue.
        StandIn.waitUntil(() -> new ComponentName(activity, TKExamActivity.class)
                .equals(shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent()));
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static String state(ExpandableListAdapter adapter, ExpandableListView units, int child) {
        // Builds a new row view for the child of group 0 through the adapter, so the state text
        // reflects the adapter's current data rather than a view on screen.
        return ((TextView) adapter.getChildView(0, child, false, null, units).findViewById(R.id.tvState)).getText().toString();
    }

    @Test
    public void aTextUnitAndThenAnExamUnitAreStudiedAndTheTaskShowsItsState() {
        MainActivity main = StandIn.login("student1", "123456");
        ExpandableListView tasks = tasks(main);
        StudyFileContentListActivity content = open(main, tasks);
        assertEquals("正数和负数", ((TextView) content.findViewById(R.id.tvPageTitle)).getText().toString());

        ExpandableListView units = (ExpandableListView) content.findViewById(R.id.elvContent);
        ExpandableListAdapter adapter = units.getExpandableListAdapter();
        // The task's lesson has two units: child 0 is a text unit of type "1", and child 1 is the
        // exam unit opened later.
        assertEquals(2, adapter.getChildrenCount(0));
        StudyFileContentListChild text = (StudyFileContentListChild) adapter.getChild(0, 0);
        assertEquals("1", text.getUnitType());

        // Tapping the text unit opens its HTML file with ACTION_VIEW. The URL is built from the
        // server's base URL.
        StandIn.clickChild(units, 0, 0);
        StandIn.waitUntil(() -> shadowOf(content).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(content).peekNextStartedActivity().getAction()));
        Intent file = shadowOf(content).getNextStartedActivityForResult().intent;
        assertEquals(standIn.server.baseUrl() + "/files/study/positive-negative.html", file.getDataString());
        // Opening alone creates the unit's progress record but sets no finishDay yet.
        assertFalse(progress(7001).has("finishDay"));

        // The unit counts as studied once the viewer returns, even with RESULT_CANCELED. The
        // screen then reports it to the server and marks the child.
        shadowOf(content).receiveResult(file, Activity.RESULT_CANCELED, null);
        // The wait covers the server round trip; the child's flag is set only after it ends.
        StandIn.waitUntil(text::isHasFinish);
        assertTrue(progress(7001).has("finishDay"));
        assertEquals("已学完", state(adapter, units, 0));
        // one of the task's two units is done: the task is under way
        assertEquals("1", close(main, tasks, content));

        // Back later: the exam unit's paper downloads, opens, and its answers go up with type 4.
        StudyFileContentListActivity again = open(main, tasks);
        // The new screen is built from scratch, so the first unit's state shown here comes from
        // what the server now holds.
        ExpandableListView units2 = (ExpandableListView) again.findViewById(R.id.elvContent);
        ExpandableListAdapter adapter2 = units2.getExpandableListAdapter();
        assertEquals("已学完", state(adapter2, units2, 0));
        // The first tap on the exam unit downloads its paper. The wait lasts until the row's
        // download text equals the dl_exists_hini string.
        StandIn.clickChild(units2, 0, 1);
        StandIn.waitUntil(() -> main.getString(R.string.dl_exists_hini).equals(((TextView) adapter2.getChildView(0, 1, false, null, units2)
                .findViewById(R.id.tv_download_state_textview)).getText().toString()));
        // Once the paper is present, a second tap opens the exam screen instead of downloading.
        StandIn.clickChild(units2, 0, 1);
        Intent started = startedExam(again);
        TKExamActivity exam = Robolectric.buildActivity(TKExamActivity.class, started).setup().get();
        // TKUtil keeps the loaded questions statically, so the first question of paper P-301 can
        // be read straight after setup.
        assertEquals("Q301-1", TKUtil.getDataList().get(0).getQuestionId());
        ((ViewGroup) TKUtil.getDataList().get(0).getExamView(exam).findViewById(R.id.tk_answer_contrain)).getChildAt(2).performClick();
        // The pager is moved to its last page without animation before submit is clicked.
        ViewPager pager = (ViewPager) exam.findViewById(R.id.tk_content_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        exam.findViewById(R.id.tk_census_submit_btn).performClick();
        // Submitting uploads the answers, and the exam screen finishes once that is done.
        StandIn.waitUntil(exam::isFinishing);
        // The third choice clicked above is recorded as answer C and marked correct.
        JsonObject record = standIn.server.data.getAsJsonArray("paperAnswers").get(0).getAsJsonObject();
        assertEquals("P-301", record.get("paperUuId").getAsString());
        assertEquals(4, record.get("type").getAsInt());
        assertEquals(7002, record.get("unitId").getAsInt());
        assertEquals("{\"uuid\":\"Q301-1\",\"isCorrect\":1,\"answer\":[\"C\"]}", record.getAsJsonArray("answers").get(0).toString());
        // Submitting also completes the exam unit on the server.
        assertTrue(progress(7002).has("finishDay"));

        // Handing the exam's result back is what makes the unit screen mark child 1 as done.
        shadowOf(again).receiveResult(started, shadowOf(exam).getResultCode(), shadowOf(exam).getResultIntent());
        assertEquals("已学完", state(adapter2, units2, 1));
        // a finished exam unit opens again without upload
        StandIn.clickChild(units2, 0, 1);
        // The extra defaults to true in this read, so the check passes only if the screen
        // explicitly sets isUploadAble to false.
        assertFalse(startedExam(again).getBooleanExtra("isUploadAble", true));
        // With both units done, the task's code becomes "2".
        assertEquals("2", close(main, tasks, again));
    }

    @Test
    public void aUnitWithoutATypeIsStillListed() {
        // The unitType field is removed from the first unit of the first task's first lesson
        // before login, so the app loads the task without it.
        standIn.server.data.getAsJsonArray("studyTasks").get(0).getAsJsonObject().getAsJsonArray("lessons").get(0)
                .getAsJsonObject().getAsJsonArray("units").get(0).getAsJsonObject().remove("unitType");
        MainActivity main = StandIn.login("student1", "123456");
        StudyFileContentListActivity content = open(main, tasks(main));
        ExpandableListView units = (ExpandableListView) content.findViewById(R.id.elvContent);
        // The untyped unit still gets a row, and its state reads 去学习.
        assertEquals("去学习", state(units.getExpandableListAdapter(), units, 0));
    }
}
