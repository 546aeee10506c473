/*
 * Keeps one TikuDownloadController in a static field for the service's lifetime. onCreate makes
 * it, and onDestroy stops all its tasks and clears it; onBind returns null, so the service is only
 * started.
 */
package download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 试卷、学案文件下载服务：运行期间 getController() 给出下载管理，服务未运行时为 null
 */
public class TikuDownloadService extends Service {
	private static TikuDownloadController controller;

	public static TikuDownloadController getController() {
		return controller;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		controller = new TikuDownloadController();
	}

	@Override
	public void onDestroy() {
		controller.stopAllTask();
		controller = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
