package com.aldevik.tikulibrary.example.UbbTool.Listener;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Told by the image getter when an image has been downloaded: the view that shows it is laid out
 * again (the image's size replaces the placeholder's) and redrawn, on the main thread.
 */
public class UbbUpdateUiListener {
	private View showView;

	public UbbUpdateUiListener(View showView) {
		this.showView = showView;
	}

	/**
	 * Called on the download thread.
	 */
	public void updateUi() {
		if (showView != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showView.requestLayout();
					showView.invalidate();
				}
			});
		}
	}
}
