/*
 * Tests the paper downloader end to end under Robolectric: setUp logs in through StandIn and
 * creates the TikuDownloadService that MainActivity started, and the download helper runs one task
 * through that service's controller, recording each listener callback in events, before each test
 * checks the events and the file left in folder.
 */
package download;

import android.content.Intent;
import android.os.Environment;

import com.aldevik.qystudent.StandIn;
import com.aldevik.qystudent.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import download.listener.TikuDownloadStateListener;
import download.model.TikuDownloadTaskInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paper downloader, as MainActivity starts its service. */
@RunWith(RobolectricTestRunner.class)
public class TikuDownloadServiceTest {
    private StandIn standIn;
    private TikuDownloadController controller;
    private String folder;
    /**
     * Copy-on-write, so the wait condition can turn the list into a string while callbacks may
     * still be appending to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        MainActivity main = StandIn.login("student1", "123456");
        Intent started = shadowOf(main).getNextStartedService();
        // Checks that login started exactly this service; the same intent is then used to create
        // it.
        assertEquals(TikuDownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TikuDownloadService.class, started).create();
        controller = TikuDownloadService.getController();
        folder = Environment.getExternalStorageDirectory().getPath() + File.separator + "LDBDownload";
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private void download(String url, String name) {
        assertEquals(TikuDownloadController.STATE_NONE, controller.getState(url, folder, name));
        // The first addTask for a url, folder and name gives 1; the repeat after startTask must
        // give -1 while the task is still known.
        assertEquals(1, controller.addTask(url, folder, name));
        assertTrue(controller.addStateListener("key", url, folder, name, new TikuDownloadStateListener() {
            public void onStart(TikuDownloadTaskInfo info) { events.add("start"); }
            public void onProgress(TikuDownloadTaskInfo info) { events.add("progress " + info.getDownloadSize() + "/" + info.getTotalSize()); }
            public void onStop(TikuDownloadTaskInfo info) { events.add("stop"); }
            public void onError(TikuDownloadTaskInfo info) { events.add("error"); }
            public void onSuccess(TikuDownloadTaskInfo info) { events.add("success " + info.getLocalFileName()); }
        }));
        assertTrue(controller.startTask(url, folder, name));
        assertEquals(-1, controller.addTask(url, folder, name));
        // Waits until the last recorded event is stop, error or a success entry: "[start, error]"
        // matches, while "[start, progress 4096/9000]" does not.
        StandIn.waitUntil(() -> events.toString().matches(".*(stop|error|success[^,]*)]"));
        // However the download ended, the controller must have forgotten the task.
        assertEquals(TikuDownloadController.STATE_NONE, controller.getState(url, folder, name));
    }

    @Test
    public void aPaperIsDownloadedIntoItsFolderAndTheTaskForgotten() throws Exception {
        download(standIn.server.baseUrl() + "/exam/paper/P-101.xep", "P-101.xep");

        File paper = new File(folder, "P-101.xep");
        // Opening the file as a zip and finding both entries shows that the whole xep arrived.
        try (ZipFile zip = new ZipFile(paper)) {
            assertNotNull(zip.getEntry("document.json"));
            assertNotNull(zip.getEntry("images/triangle.png"));
        }
        assertEquals("start", events.get(0));
        // The last progress event must report the full file length as both the downloaded and the
        // total size, just before success.
        assertEquals("progress " + paper.length() + "/" + paper.length(), events.get(events.size() - 2));
        assertEquals("success P-101.xep", events.get(events.size() - 1));
    }

    @Test
    public void aMissingFileEndsInError() {
        download(standIn.server.baseUrl() + "/no/such.xep", "such.xep");
        // A failed download records no progress at all, and it leaves no file behind.
        assertEquals("[start, error]", events.toString());
        assertFalse(new File(folder, "such.xep").exists());
    }
}
