package com.aldevik.qystudent.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.StandIn;
import com.aldevik.qystudent.model.StudyFileChild;
import com.aldevik.qystudent.model.StudyFileContentListChild;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A task of the study-files tab opened from the main screen: its units, and studying a text unit. */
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

    private static void clickChild(ExpandableListView list, int group, int child) {
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** The stand-in's record of the learner's unit, or null before it is started. */
    private JsonObject progress(int unitId) {
        for (JsonElement record : standIn.server.data.getAsJsonArray("studyProgress")) {
            if (record.getAsJsonObject().get("unitId").getAsInt() == unitId) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void aTextUnitIsStartedOpenedAndFinishedAndTheTaskShowsItsState() {
        MainActivity main = StandIn.login("student1", "123456");
        StandIn.waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.flContent) != null);
        ExpandableListView tasks = ((PullToRefreshExpandableListView) main.getFragmentManager().findFragmentById(R.id.flContent)
                .getView().findViewById(R.id.list)).getRefreshableView();
        StandIn.waitUntil(() -> tasks.getExpandableListAdapter().getGroupCount() > 0);
        clickChild(tasks, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        StudyFileContentListActivity content = Robolectric.buildActivity(StudyFileContentListActivity.class, open).setup().get();
        assertEquals("正数和负数", ((TextView) content.findViewById(R.id.tvPageTitle)).getText().toString());

        ExpandableListView units = (ExpandableListView) content.findViewById(R.id.elvContent);
        ExpandableListAdapter adapter = units.getExpandableListAdapter();
        StandIn.waitUntil(() -> adapter.getGroupCount() == 1);
        assertEquals(2, adapter.getChildrenCount(0));
        StudyFileContentListChild text = (StudyFileContentListChild) adapter.getChild(0, 0);
        assertEquals("1", text.getUnitType());

        clickChild(units, 0, 0);
        StandIn.waitUntil(() -> shadowOf(content).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(content).peekNextStartedActivity().getAction()));
        Intent file = shadowOf(content).getNextStartedActivityForResult().intent;
        assertEquals(standIn.server.baseUrl() + "/files/study/positive-negative.html", file.getDataString());
        assertFalse(progress(7001).has("finishDay"));

        shadowOf(content).receiveResult(file, Activity.RESULT_CANCELED, null);
        StandIn.waitUntil(text::isHasFinish);
        assertTrue(progress(7001).has("finishDay"));
        assertEquals("已学完", ((TextView) adapter.getChildView(0, 0, false, null, units).findViewById(R.id.tvState)).getText().toString());

        // one of the task's two units is done: the task is under way
        content.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(content).getResultCode());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(content).getResultIntent());
        assertEquals("1", ((StudyFileChild) tasks.getExpandableListAdapter().getChild(0, 0)).getState());
    }
}
