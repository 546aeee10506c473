/*
 * Checks the school search screen against a fresh StandIn server. One test chooses a school and
 * checks that it was saved to the preferences and handed back to the login screen, which then logs
 * in through it. The other checks the messages for a blank keyword and for one that matches
 * nothing. searchFor builds the screen, types the keyword, taps search and waits for the result.
 */
package com.aldevik.qystudent.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.StandIn;
import com.aldevik.qystudent.activity.serveraddress.SearchSchoolActivity;
import com.aldevik.qystudent.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchSchoolActivityTest {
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
    public void choosingASchoolSavesItAndTheNextLoginGoesToIt() {
        // The saved school points at a port where nothing answers.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.INFORMATION, 0).edit()
                .putString(Constants.BASE_URL_PORT, "9").putString(Constants.BASE_WITH_API_URL_PORT, "9").commit();
        // The second school is renamed so it differs from the name StandIn saved, 第一中学. The label
        // check below then proves the result from the search was used.
        standIn.server.data.getAsJsonArray("schools").get(1).getAsJsonObject().addProperty("name", "第二中学");
        LoginActivity login = StandIn.startApp();
        // Tapping the school label starts the search. Its intent is kept so the result can be
        // paired with the request later.
        login.findViewById(R.id.tvSchoolInfo).performClick();
        Intent search = shadowOf(login).getNextStartedActivity();
        SearchSchoolActivity activity = searchFor(search, "中学");
        ListView schools = (ListView) activity.findViewById(R.id.lvSchool);
        // Two rows match, and performItemClick(1) picks the second, the one renamed above.
        assertEquals(2, schools.getCount());
        shadowOf(schools).performItemClick(1);

        // Choosing a row finishes the screen and has already saved the server's real port,
        // replacing the 9 set above.
        assertTrue(activity.isFinishing());
        assertEquals(String.valueOf(standIn.server.port()), login.getSharedPreferences(Constants.INFORMATION, 0)
                .getString(Constants.BASE_WITH_API_URL_PORT, null));
        // Robolectric does not deliver activity results by itself, so the result is handed to the
        // login screen here.
        shadowOf(login).receiveResult(search, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("第二中学", ((TextView) login.findViewById(R.id.tvSchoolInfo)).getText().toString());
        ((EditText) login.findViewById(R.id.actAccount)).setText("student1");
        ((EditText) login.findViewById(R.id.etPassword)).setText("123456");
        // This login can reach MainActivity only because the port saved by the search replaced 9.
        login.findViewById(R.id.btnLogin).performClick();
        StandIn.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyKeywordOrNoMatchSaysSo() {
        // A single space counts as empty. searchFor skips waiting when the trimmed keyword is
        // empty, since only a toast is expected.
        SearchSchoolActivity activity = searchFor(new Intent(), " ");
        assertEquals(activity.getString(R.string.search_school_enter_name), ShadowToast.getTextOfLatestToast());

        // 大学 matches no school, so the list stays at zero rows and the empty view shows the
        // not-found text.
        activity = searchFor(new Intent(), "大学");
        assertEquals(activity.getString(R.string.search_school_not_found),
                ((TextView) activity.findViewById(R.id.tvEmpty)).getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvSchool)).getCount());
    }

    private static SearchSchoolActivity searchFor(Intent intent, String keyword) {
        SearchSchoolActivity activity = Robolectric.buildActivity(SearchSchoolActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etSchoolName)).setText(keyword);
        activity.findViewById(R.id.btnSearch).performClick();
        // A non-blank search is done once the empty view has any text. The test then checks which
        // text it has and how many rows exist.
        StandIn.waitUntil(() -> keyword.trim().isEmpty()
                || ((TextView) activity.findViewById(R.id.tvEmpty)).getText().length() > 0);
        return activity;
    }
}
