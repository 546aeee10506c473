/*
 * Robolectric tests for StudyFileFragment, the content the main screen shows after login. setUp
 * waits until both the user's textbook subject and the fragment exist, then takes the inner list
 * of the pull-to-refresh view. pick() opens SelectSubjectActivity from the subject label, taps
 * grid cells given as id and position pairs, and returns its result to the main screen so the tab
 * reloads. Tests cover day paging, the subject filter, the chapter catalog with a section's task
 * list, and a failed load with its retry.
 */
package com.aldevik.qystudent.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.StandIn;
import com.aldevik.qystudent.activity.MainActivity;
import com.aldevik.qystudent.activity.SectionContentListActivity;
import com.aldevik.qystudent.activity.SelectSubjectActivity;
import com.aldevik.qystudent.model.StudyFileCatalogGroup;
import com.aldevik.qystudent.model.StudyFileChild;
import com.aldevik.qystudent.utils.User;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The study-files tab of the main screen: tasks by time, and the chapter tab with its sections. */
@RunWith(RobolectricTestRunner.class)
public class StudyFileFragmentTest {
    private StandIn standIn;
    private MainActivity main;
    private StudyFileFragment fragment;
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        main = StandIn.login("student1", "123456");
        // The fragment is assigned inside the condition, so it is captured once both parts hold.
        StandIn.waitUntil(() -> User.getInstance().getTextBookSubject() != null
                && (fragment = (StudyFileFragment) main.getFragmentManager().findFragmentById(R.id.flContent)) != null);
        list = ((PullToRefreshExpandableListView) fragment.getView().findViewById(R.id.list)).getRefreshableView();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Taps the given cells of the picker that the tab starts, and hands its choice back to the tab. */
    private void pick(int... gridsAndPositions) {
        fragment.getView().findViewById(R.id.tvSubject).performClick();
        // The picker is started for a result, which is why the result-aware queue is read here.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectSubjectActivity select = Robolectric.buildActivity(SelectSubjectActivity.class, intent).setup().get();
        // Arguments come in pairs of grid id and position: pick(R.id.gvSubject, 1, R.id.gvVolumn,
        // 0) taps subject 1, then volume 0.
        for (int i = 0; i < gridsAndPositions.length; i += 2) {
            ((GridView) select.findViewById(gridsAndPositions[i])).performItemClick(null, gridsAndPositions[i + 1], 0);
        }
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    @Test
    public void taskListLoadsByDayPagesAndFiltersBySubject() {
        ExpandableListAdapter tasks = list.getExpandableListAdapter();
        // The first page shows seven day groups, beginning with today and yesterday.
        StandIn.waitUntil(() -> tasks.getGroupCount() == 7);
        assertEquals("今天", ((TextView) tasks.getGroupView(0, true, null, list).findViewById(R.id.tvTime)).getText().toString());
        assertEquals("昨天", ((TextView) tasks.getGroupView(1, true, null, list).findViewById(R.id.tvTime)).getText().toString());

        // the next page begins on the last page's day: that day's tasks join in one group
        fragment.onPullUpToRefresh(null);
        // Only one group is added, because the first new day matches the last group's day; group 6
        // now holds two tasks.
        StandIn.waitUntil(() -> tasks.getGroupCount() == 8);
        assertEquals(2, tasks.getChildrenCount(6));

        // Subject 2 is 英语, which narrows the list to four groups.
        pick(R.id.gvSubject, 2);
        StandIn.waitUntil(() -> tasks.getGroupCount() == 4);
        assertEquals("英语", ((TextView) fragment.getView().findViewById(R.id.tvSubject)).getText().toString());
        assertEquals("Nice to meet you", ((StudyFileChild) tasks.getChild(0, 0)).getName());
    }

    @Test
    public void chapterTabShowsTheChosenTextbooksCatalogAndASectionListsItsTasks() {
        fragment.getView().findViewById(R.id.tvChapter).performClick();
        // The chapter tab shows the catalog of the current textbook, two chapter groups.
        StandIn.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("第一章 有理数", ((StudyFileCatalogGroup) list.getExpandableListAdapter().getGroup(0)).getName());

        // Choosing subject 1 and volume 0 swaps in another textbook's catalog.
        pick(R.id.gvSubject, 1, R.id.gvVolumn, 0);
        StandIn.waitUntil(() -> "Module 1 My classmates".equals(((StudyFileCatalogGroup) list.getExpandableListAdapter().getGroup(0)).getName()));

        StandIn.clickChild(list, 0, 0);
        // Tapping a section starts SectionContentListActivity, which loads that section's two
        // tasks.
        SectionContentListActivity section = Robolectric.buildActivity(SectionContentListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView sectionTasks = (ListView) section.findViewById(R.id.lvContent);
        StandIn.waitUntil(() -> sectionTasks.getAdapter().getCount() == 2);
        assertEquals("Nice to meet you", ((StudyFileChild) sectionTasks.getAdapter().getItem(0)).getName());
        assertEquals("Module 1 复习", ((StudyFileChild) sectionTasks.getAdapter().getItem(1)).getName());
    }

    @Test
    public void aFailedLoadShowsTheWarningAndRetryLoadsAgain() {
        StandIn.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 7);
        // Without studyTasks on the server, the reload fails and the warning shows.
        JsonElement tasks = standIn.server.data.remove("studyTasks");
        fragment.onPullDownToRefresh(null);
        TextView warning = (TextView) fragment.getView().findViewById(R.id.wait_warm_textview);
        StandIn.waitUntil(() -> warning.isShown());
        assertEquals(main.getString(R.string.prompt_request_falsed), warning.getText().toString());

        // With the data restored, the retry button loads the same seven groups again.
        standIn.server.data.add("studyTasks", tasks);
        fragment.getView().findViewById(R.id.wait_warm_reconnect_btn).performClick();
        StandIn.waitUntil(() -> list.isShown() && !warning.isShown());
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());
    }
}
