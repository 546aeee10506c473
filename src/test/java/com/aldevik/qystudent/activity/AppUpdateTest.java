/*
 * Exercises the update check that LoginActivity runs at start, with a fresh StandIn server for
 * each test. One test adds a newer release to the server data and follows it through the dialog,
 * the download and the install intent. Another drives the dialog's agreement rule directly. The
 * last checks that the current release brings up no dialog beyond the checking one.
 */
package com.aldevik.qystudent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.StandIn;
import com.aldevik.qystudent.view.AppUpdateDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check that LoginActivity runs at start. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        // StandIn() passes port 0, so each test gets its own server on a free port with its own
        // copy of the data.
        standIn = new StandIn();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test releases its port.
        standIn.stop();
    }

    @Test
    public void aNewerReleaseIsShownDownloadedAndInstalled() {
        JsonObject release = new JsonObject();
        release.addProperty("version", "2.0");
        release.addProperty("isForce", false);
        release.addProperty("setupFile", "/files/qystudent-2.0.apk");
        release.addProperty("description", "新版本");
        release.addProperty("releaseDate", "2026-12-01 08:00:00");
        release.addProperty("packageSize", "64K");
        // The release must be added before the app starts, because the check runs during
        // LoginActivity's start. Its setupFile path is what the download fetches.
        standIn.server.data.getAsJsonArray("releases").add(release);
        LoginActivity login = StandIn.startApp();
        // Another dialog, such as the checking one, may be the latest first, so the wait is on the
        // type AppUpdateDialog.
        StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No WiFi: the download waits for the agreement to be ticked.
        assertFalse(dialog.findViewById(R.id.btnDownload).isEnabled());
        dialog.findViewById(R.id.checkBox).performClick();
        dialog.findViewById(R.id.btnDownload).performClick();

        // The install intent is started only after the download, so seeing it means the download
        // has ended.
        StandIn.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
        assertFalse(dialog.isShowing());
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.aldevik.qystudent.provider", install.getData().getAuthority());
        // The newest file is taken as the last one listed in the APK folder, and its length is
        // compared with stubs/files/qystudent-2.0.apk.
        File[] apks = new File(com.aldevik.qystudent.utils.Constants.FILE_APK_DIR).listFiles();
        assertEquals(new File("stubs/files/qystudent-2.0.apk").length(), apks[apks.length - 1].length());
    }

    @Test
    public void withoutWifiTheDownloadWaitsForTheAgreementEvenAfterAWifiPrompt() {
        AppUpdateDialog dialog = new AppUpdateDialog(RuntimeEnvironment.getApplication());
        // WiFi mode is set first, so the check shows that a later no-WiFi mode still keeps the
        // button disabled until the box is ticked.
        dialog.setDialogMode(AppUpdateDialog.DIALOG_MODE_WIFI);
        dialog.setDialogMode(AppUpdateDialog.DIALOG_MODE_NO_WIFI);
        assertFalse(dialog.findViewById(R.id.btnDownload).isEnabled());
        dialog.findViewById(R.id.checkBox).performClick();
        assertTrue(dialog.findViewById(R.id.btnDownload).isEnabled());
    }

    @Test
    public void theCurrentReleaseShowsNoDialog() {
        StandIn.startApp();
        // The dialog that is latest right after start is the checking dialog. If it is still the
        // latest after it hides and answers have settled, no update dialog opened.
        Dialog checking = ShadowDialog.getLatestDialog();
        StandIn.waitUntil(() -> !checking.isShowing());
        StandIn.settle();
        assertEquals(checking, ShadowDialog.getLatestDialog());
    }
}
