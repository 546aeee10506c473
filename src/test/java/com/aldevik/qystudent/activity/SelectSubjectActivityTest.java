/*
 * Each test logs student1 in and waits until the textbooks are loaded. It then starts
 * SelectSubjectActivity with a ConditionIndex and a mode number, as the tab does, and taps grid
 * cells. Finally it reads the result code, the returned index and the selected item from the
 * result intent.
 */
package com.aldevik.qystudent.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.StandIn;
import com.aldevik.qystudent.model.ConditionIndex;
import com.aldevik.qystudent.model.TextBookInfo;
import com.aldevik.qystudent.model.TextBookSubject;
import com.aldevik.qystudent.utils.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The subject and textbook picker, started as a tab starts it, on the logged-in user's textbooks. */
@RunWith(RobolectricTestRunner.class)
public class SelectSubjectActivityTest {
    private StandIn standIn;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        main = StandIn.login("student1", "123456");
        // The picker builds its grids from User's textbook list, which is still null until this
        // wait ends.
        StandIn.waitUntil(() -> User.getInstance().getTextBookSubject() != null);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Modes are raw numbers. As the tests show, 3000 returns on a subject tap and 3001 returns on
     * a volume tap.
     */
    private SelectSubjectActivity start(ConditionIndex index, int mode) {
        Intent intent = new Intent(main, SelectSubjectActivity.class)
                .putExtra("selected_index", index).putExtra("selected_mode", mode);
        return Robolectric.buildActivity(SelectSubjectActivity.class, intent).setup().get();
    }

    /**
     * Passes null as the view, and the position as both the position and the id.
     */
    private static void tap(SelectSubjectActivity select, int grid, int position) {
        ((GridView) select.findViewById(grid)).performItemClick(null, position, position);
    }

    @Test
    public void subjectModeOffersAllSubjectsFirstAndReturnsTheTappedSubject() {
        ConditionIndex given = new ConditionIndex();
        SelectSubjectActivity select = start(given, 3000);
        GridView subjects = (GridView) select.findViewById(R.id.gvSubject);
        // Three cells for two subjects: the extra first cell is the all-subjects entry, which has
        // no code.
        assertEquals(3, subjects.getAdapter().getCount());
        assertNull(((TextBookSubject) subjects.getAdapter().getItem(0)).getSubjectCode());
        assertEquals("全部科目", ((TextBookSubject) subjects.getAdapter().getItem(0)).getSubjectName());

        // Cell 2 is the user's second subject, English, because cell 0 is the all-subjects entry.
        tap(select, R.id.gvSubject, 2);
        ShadowActivity shadow = shadowOf(select);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ConditionIndex index = (ConditionIndex) shadow.getResultIntent().getSerializableExtra("result_index");
        // The activity returns a new index object rather than the one it was given.
        assertNotSame(given, index);
        assertEquals(2, index.getSubjectIndex());
        assertEquals("ENGLISH", ((TextBookSubject) shadow.getResultIntent().getSerializableExtra("selected_result")).getSubjectCode());
        // Adding the all-subjects cell left the user's own list unchanged at two subjects.
        assertEquals(2, User.getInstance().getTextBookSubject().size());
    }

    @Test
    public void textbookModeReturnsTheVolumeAndResetsTheVersionWithTheSubject() {
        ConditionIndex given = new ConditionIndex();
        // Version 1 is given so the test can see it reset to 0 when a subject is tapped.
        given.setVersionIndex(1);
        SelectSubjectActivity select = start(given, 3001);
        GridView volumns = (GridView) select.findViewById(R.id.gvVolumn);
        // The volume grid opens on the given version: its first volume has id 103.
        assertEquals(103, ((TextBookInfo) volumns.getAdapter().getItem(0)).getId());

        // Subject 1 is English. Its version index resets to 0, whose first volume has id 201.
        tap(select, R.id.gvSubject, 1);
        tap(select, R.id.gvVolumn, 0);
        ShadowActivity shadow = shadowOf(select);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ConditionIndex index = (ConditionIndex) shadow.getResultIntent().getSerializableExtra("result_index");
        assertEquals(1, index.getSubjectIndex());
        assertEquals(0, index.getVersionIndex());
        assertEquals(201, ((TextBookInfo) shadow.getResultIntent().getSerializableExtra("selected_result")).getId());
    }
}
