package com.aldevik.qystudent;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.aldevik.qystudent.activity.LoginActivity;
import com.aldevik.qystudent.activity.MainActivity;
import com.aldevik.qystudent.utils.Constants;
import com.aldevik.qystudent.utils.URLManageUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start: runs the school-server stand-in on a free port and
 * points the app at it, as a chosen school and the two fixed hosts' setting do.
 */
public class StandIn {
    public final SchoolServer server;

    public StandIn() throws Exception {
        this(0);
    }

    public StandIn(int port) throws Exception {
        server = new SchoolServer(port, new File(SchoolServer.DEFAULT_DATA));
        server.start();
        // The app is pointed at the server only once it is up, so the first request finds it
        // listening.
        pointAppAt(server.host(), server.port());
    }

    /**
     * Saves the stand-in as the chosen school (the keys that LoginActivity reads), sets the two
     * fixed hosts to it, and grants the storage permission that the app asks for at start.
     */
    public static void pointAppAt(String host, int port) {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so an activity built right after reads the new school.
        app.getSharedPreferences(Constants.INFORMATION, Application.MODE_PRIVATE).edit()
                .putString(Constants.BASE_URL, host)
                .putString(Constants.BASE_URL_PORT, String.valueOf(port))
                .putString(Constants.BASE_WITH_API_URL, host)
                .putString(Constants.BASE_WITH_API_URL_PORT, String.valueOf(port))
                .putString(Constants.SCHOOL_NAME, "第一中学")
                .commit();
        URLManageUtil.getInstance().updateFixedUrl(host + ":" + port, host + ":" + port);
        // Granted up front so the permission request at start does not halt the flow.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void stop() {
        server.stop();
    }

    /** Starts the app on its login screen, as the launcher does. */
    public static LoginActivity startApp() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs in through the login screen and returns the main screen that it opens. */
    public static MainActivity login(String account, String password) {
        LoginActivity login = startApp();
        ((EditText) login.findViewById(R.id.actAccount)).setText(account);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // A one-slot array carries the intent out of the lambda; getNextStartedActivity consumes
        // it.
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        // Robolectric does not start the next activity itself, so the main screen is built here
        // from the intent that login sent.
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
    }

    /** Runs the main looper until the condition holds, while network and worker threads answer. */
    public static void waitUntil(Callable<Boolean> condition) {
        // Gives up after 15 seconds with an AssertionError.
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out waiting");
                }
                // Idling runs callbacks that worker threads posted to the main looper; the sleep
                // lets those threads make progress.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks a child row of an expandable list, as a tap on it does. */
    public static void clickChild(ExpandableListView list, int group, int child) {
        // Converts group and child to the flat row position the list uses for clicks.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** Lets pending answers arrive for a while, for checks that something does not happen. */
    public static void settle() {
        // About half a second of looping, so a late answer would show before the check.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }
}
