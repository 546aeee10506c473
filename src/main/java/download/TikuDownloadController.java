/*
 * Each task is keyed by URL, folder and file name. addTask registers it in STATE_ADDED,
 * addStateListener attaches listeners, and startTask sets STATE_RUNNING and runs it on a new
 * thread. That thread calls onStart, streams the body to the file with onProgress after each
 * chunk, and then finish removes the task and calls onSuccess, onError or onStop on each listener.
 * stopAllTask sets a flag that the thread checks between chunks. A task stopped before it starts
 * gets onStop on the caller's thread instead. getState gives STATE_NONE for any task not in the
 * map, finished ones included.
 */
package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import download.listener.TikuDownloadStateListener;
import download.model.TikuDownloadTaskInfo;

/**
 * 下载任务管理：一个任务由 地址 + 本地文件夹 + 本地文件名 确定，每个任务在自己的线程上以 HTTP GET
 * 下载到 本地文件夹/本地文件名。任务结束（成功、出错、停止）后即被移除。
 */
public class TikuDownloadController {
	/** 没有此任务 */
	public static final int STATE_NONE = 1;
	/** 已添加，未开始 */
	public static final int STATE_ADDED = 0;
	/** 下载中 */
	public static final int STATE_RUNNING = 2;

	/**
	 * Download threads remove entries while other threads read and add, so the map is a concurrent
	 * one.
	 */
	private final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();

	private static String key(String url, String localFilePath, String localFileName) {
		// The newline separator keeps "a"+"bc" and "ab"+"c" apart, as long as no part contains a
		// newline.
		return url + "\n" + localFilePath + "\n" + localFileName;
	}

	public int getState(String url, String localFilePath, String localFileName) {
		Task task = tasks.get(key(url, localFilePath, localFileName));
		return task == null ? STATE_NONE : task.state;
	}

	/**
	 * @return 1 添加成功，-1 已有相同任务
	 */
	public int addTask(String url, String localFilePath, String localFileName) {
		String key = key(url, localFilePath, localFileName);
		// A finished task has already left the map, so the same file can be added again after it
		// ends.
		if (tasks.containsKey(key)) {
			return -1;
		}
		tasks.put(key, new Task(key, url, localFilePath, localFileName));
		return 1;
	}

	/**
	 * 同一 key 的监听会被替换
	 */
	public boolean addStateListener(String key, String url, String localFilePath, String localFileName,
			TikuDownloadStateListener listener) {
		Task task = tasks.get(key(url, localFilePath, localFileName));
		if (task == null || listener == null) {
			return false;
		}
		// Listeners are read at each callback, so one added while the task runs still gets the
		// later progress and the end.
		task.listeners.put(key, listener);
		return true;
	}

	public boolean startTask(String url, String localFilePath, String localFileName) {
		Task task = tasks.get(key(url, localFilePath, localFileName));
		// Only a task in STATE_ADDED starts; a second call for a running task returns false.
		if (task == null || task.state != STATE_ADDED) {
			return false;
		}
		// The state is set before the thread exists, so stopAllTask leaves this task for its own
		// thread to finish.
		task.state = STATE_RUNNING;
		new Thread(task).start();
		return true;
	}

	/**
	 * 停止全部任务：下载中的任务在下一块数据前停下，未开始的任务立即结束；每个任务都会收到 onStop
	 */
	public void stopAllTask() {
		for (Task task : tasks.values()) {
			task.stopped = true;
			// An unstarted task has no thread that could see the flag, so it is ended here. A
			// running task ends with STOP from its own thread.
			if (task.state == STATE_ADDED) {
				task.finish(Task.STOP);
			}
		}
	}

	private class Task implements Runnable {
		/**
		 * The end codes handed to finish, which turns them into the matching listener call.
		 */
		static final int STOP = 2, ERROR = 3, SUCCESS = 4;

		final String key;
		final String url;
		final String localFilePath;
		final String localFileName;
		final Map<String, TikuDownloadStateListener> listeners = new ConcurrentHashMap<String, TikuDownloadStateListener>();
		/**
		 * Written on caller threads and read from others, hence volatile.
		 */
		volatile int state = STATE_ADDED;
		volatile boolean stopped;
		/**
		 * Only the download thread writes the sizes. info copies them into a new object for each
		 * callback.
		 */
		long downloadSize;
		long totalSize = -1;

		Task(String key, String url, String localFilePath, String localFileName) {
			this.key = key;
			this.url = url;
			this.localFilePath = localFilePath;
			this.localFileName = localFileName;
		}

		/** 每次回调给出一份当时的信息，接收方可在别的线程读取 */
		TikuDownloadTaskInfo info() {
			TikuDownloadTaskInfo info = new TikuDownloadTaskInfo();
			info.setUrl(url);
			info.setLocalFilePath(localFilePath);
			info.setLocalFileName(localFileName);
			info.setDownloadSize(downloadSize);
			info.setTotalSize(totalSize);
			return info;
		}

		@Override
		public void run() {
			for (TikuDownloadStateListener listener : listeners.values()) {
				listener.onStart(info());
			}
			finish(download());
		}

		private int download() {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				// Any response other than 200 ends with ERROR before a folder or file is made.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return ERROR;
				}
				// getContentLength returns -1 when the length is unknown, so totalSize can stay -1
				// through the whole download.
				totalSize = connection.getContentLength();
				// The result of mkdirs is not checked. A folder that cannot be made shows up as an
				// IOException when the file is opened, which gives ERROR.
				new File(localFilePath).mkdirs();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(new File(localFilePath, localFileName));
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1; ) {
						// The flag is checked after each read and before the write. A stop leaves
						// the chunks already written in the file, and the finally block still
						// closes both streams.
						if (stopped) {
							return STOP;
						}
						out.write(buffer, 0, n);
						downloadSize += n;
						for (TikuDownloadStateListener listener : listeners.values()) {
							listener.onProgress(info());
						}
					}
				} finally {
					out.close();
					in.close();
				}
				// Covers a stop that was set during the last read.
				return stopped ? STOP : SUCCESS;
			} catch (IOException e) {
				// An I/O failure after a stop is reported as STOP, not ERROR.
				return stopped ? STOP : ERROR;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		/** 先移除任务，再回调，这样回调之后此文件的状态已是 1 */
		void finish(int end) {
			// If the task has already been removed, nothing more happens, so each listener gets at
			// most one end callback.
			if (tasks.remove(key) == null) {
				return;
			}
			for (TikuDownloadStateListener listener : listeners.values()) {
				if (end == SUCCESS) {
					listener.onSuccess(info());
				} else if (end == ERROR) {
					listener.onError(info());
				} else {
					listener.onStop(info());
				}
			}
		}
	}
}
