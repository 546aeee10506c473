package download;

import android.app.Activity;
import android.os.Handler;

/**
 * 在界面的主线程上处理下载消息；只取 Activity 的 Looper，不持有 Activity
 */
public class TikuWeakHandler extends Handler {

	/**
	 * Messages sent from a download thread are handled on the main thread, where views may be
	 * changed.
	 */
	public TikuWeakHandler(Activity activity) {
		super(activity.getMainLooper());
	}
}
