/*
 * Logs in through the login screen against a fresh StandIn server for each test. One test follows
 * a right account to MainActivity and reads what login filled into the User and TKUser singletons
 * and the saved preferences. The other feeds a series of bad inputs into the same screen and
 * waits, for each, for its toast while checking that no screen was started.
 */
package com.aldevik.qystudent.activity;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.StandIn;
import com.aldevik.qystudent.utils.Constants;
import com.aldevik.qystudent.utils.User;
import com.aldevik.tikulibrary.tiku.entity.TKUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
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
    public void rightAccountReachesMainActivityWithTheUserFilled() {
        MainActivity main = StandIn.login("student1", "123456");
        // login returns as soon as MainActivity is started, but the textbook list arrives later.
        // Reading it without this wait could see null.
        StandIn.waitUntil(() -> User.getInstance().getTextBookSubject() != null);

        assertFalse(main.isFinishing());
        assertEquals(1001, User.getInstance().getLoginInfo().getUserId());
        assertEquals("STUDENT", User.getInstance().getUserRoleInfo().getCode());
        assertEquals(1, User.getInstance().getUserRoleInfo().getSchoolId());
        assertEquals(11, User.getInstance().getUserInfo().getTeamId());
        // TKUser keeps the id as text, so the same 1001 is compared as a string.
        assertEquals("1001", TKUser.getUserId());
        // 数学 (人教版: 上册, 下册; 北师大版) and 英语 (外研版), grouped by subject and version.
        assertEquals(2, User.getInstance().getTextBookSubject().size());
        // Subject 0 has two versions, and its first version has two volumes.
        assertEquals(2, User.getInstance().getTextBookSubject().get(0).getTextBookVersions().size());
        assertEquals(2, User.getInstance().getTextBookSubject().get(0).getTextBookVersions().get(0)
                .getTextBookInfos().size());
        // The account is kept for the next start; the password is not stored.
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.INFORMATION, 0);
        assertEquals("student1", sp.getString(Constants.LOGIN_ACCOUNT, null));
        assertFalse(sp.contains(Constants.LOGIN_PASSWORD));
    }

    @Test
    public void failedChecksAndAnswersShowTheirMessageAndStayOnTheLoginScreen() {
        LoginActivity login = StandIn.startApp();
        // Every case reuses one login screen. The inputs go from an empty account, an empty
        // password and a five-character password to full-length passwords: a wrong password, an
        // unknown account, and an account refused for its role.
        assertLoginShows(login, "", "123456", R.string.login_enter_account);
        assertLoginShows(login, "student1", "", R.string.login_enter_password);
        assertLoginShows(login, "student1", "12345", R.string.login_password_more_than_six);
        assertLoginShows(login, "student1", "1234567", R.string.login_http_Login_PWD);
        assertLoginShows(login, "nobody", "1234567", R.string.login_http_Login_ACCOUNT);
        assertLoginShows(login, "teacher1", "123456", R.string.login_role_error);
    }

    private void assertLoginShows(LoginActivity login, String account, String password, int message) {
        // Clearing toasts first means the wait below can only match the toast from this click, not
        // one left by the previous case.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.actAccount)).setText(account);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        String expected = login.getString(message);
        // waitUntil fails after 15 seconds if this message never appears.
        StandIn.waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // A null next intent means this click started no screen, MainActivity included.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
