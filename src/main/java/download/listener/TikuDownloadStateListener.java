/*
 * Callbacks that follow one download task. Each stage is passed the task's TikuDownloadTaskInfo,
 * so listeners read the sizes and paths from it.
 */
package download.listener;

import download.model.TikuDownloadTaskInfo;

/**
 * 下载任务状态监听：onStart 一次，onProgress 若干次，最后 onStop、onError、onSuccess 之一。
 * 回调在下载线程上执行。
 */
public interface TikuDownloadStateListener {
	void onStart(TikuDownloadTaskInfo info);

	void onProgress(TikuDownloadTaskInfo info);

	void onStop(TikuDownloadTaskInfo info);

	void onError(TikuDownloadTaskInfo info);

	void onSuccess(TikuDownloadTaskInfo info);
}
