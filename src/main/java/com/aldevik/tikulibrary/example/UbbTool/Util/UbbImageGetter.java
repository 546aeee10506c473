/*
 * Resolves image sources to files in a cache folder and downloads missing or undecodable ones on a
 * shared pool of five threads. A static map from source to listener lists marks downloads in
 * flight across all instances, and each instance also keeps its own list of sources it has
 * registered. getLoaclImageFile returns the expected cache path at once. When the pool thread has
 * written the file, it calls updateUi on every listener queued for that source, then drops the
 * source from the map and the list whether the download worked or not.
 */
package com.aldevik.tikulibrary.example.UbbTool.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;

import com.aldevik.tikulibrary.example.UbbTool.Interface.UbbImageGetterInterface;
import com.aldevik.tikulibrary.example.UbbTool.Listener.UbbUpdateUiListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 为UBB解析提供图片 1.如果此图片已经在下载队列中，则将显示图片的view对象放入图片所在的队列的监听器中,当图片下载完毕可以更新view
 * 2.如果此图片缓存在本地且完好，直接返回图片文件 3.如果此图片不在下载队列中，则开启新线程，从服务器下载图片并且缓存
 * 
 */

public class UbbImageGetter implements UbbImageGetterInterface {
	/**
	 * 图片下载队列，每个图片可能监听多个UpdateUiListener，所以使用包含UpdateUiListener的List
	 * 当图片下载完毕，对所有的UpdateUiListener通知更新其包含的view对象
	 * The UI thread adds to it while the pool threads notify and remove, so the map and its lists
	 * are concurrent ones.
	 */
	private static ConcurrentHashMap<String, CopyOnWriteArrayList<UbbUpdateUiListener>> downLoadAddressMap = new ConcurrentHashMap<String, CopyOnWriteArrayList<UbbUpdateUiListener>>();
	/**
	 * Static, so every getter shares the same five threads and extra downloads wait in the pool's
	 * queue.
	 */
	private static Executor executor = Executors.newFixedThreadPool(5);
	/**
	 * Per-instance record of the sources this getter has registered; it keeps one getter from
	 * adding its view twice to a pending download.
	 */
	private CopyOnWriteArrayList<String> downLoadAddressList = new CopyOnWriteArrayList<String>();
	private Context mContext = null;
	private View showView = null;
	private String content = null;

	private File cahceFolder = null;

	public UbbImageGetter(Context context, String content, View view,
			String cahcePath) {
		this.mContext = context;
		this.showView = view;
		this.content = content;

		if (cahcePath != null) {
			cahceFolder = new File(cahcePath);
		}
	}

	/**
	 * 判断是否已经下载，如果已经下载过直接返回，没有下载过启动线程在后台下载
	 */
	@Override
	public File getLoaclImageFile(final String source) {
		// The cache name is the part after the last '/', so '.../img/pic.png' gives
		// cacheFolder/pic.png. A source with no '/' is used whole, since lastIndexOf returns -1.
		// Two sources ending in the same name share one file.
		File imageFile = new File(cahceFolder.getAbsoluteFile()
				+ File.separator
				+ source.substring(source.lastIndexOf("/") + 1));

		// 如果此图片不在下载队列中
		if (!downLoadAddressMap.containsKey(source)) {
			// Existence and decodability are checked only when no download is pending; a file that
			// fails to decode is deleted and fetched again.
			if (imageFile.exists()) {
				// 如果图片已经存在而且完好则返回此图片文件，否则删除此图片并下载
				if (!isImageDamaged(imageFile.getAbsolutePath())) {
					return imageFile;
				} else {
					imageFile.delete();
				}
			}

			// 创建一个监听此图片的对象
			CopyOnWriteArrayList<UbbUpdateUiListener> downLoadListenerList = new CopyOnWriteArrayList<UbbUpdateUiListener>();
			// 添加当前view的监听
			downLoadListenerList.add(new UbbUpdateUiListener(showView));
			// The map entry is made before the task is queued, so a later call for the same
			// source, from any getter, joins this download instead of starting another.
			downLoadAddressMap.put(source, downLoadListenerList);
			downLoadAddressList.add(source);
			executor.execute(new TakePictureRunnable(source, content, showView));

		} else {
			CopyOnWriteArrayList<UbbUpdateUiListener> downLoadListenerList = downLoadAddressMap
					.get(source);

			if (downLoadListenerList != null) {
				// Only a getter whose own list lacks the source adds its view, so each getter
				// registers at most once per pending download.
				if (!downLoadAddressList.contains(source)) {
					downLoadAddressList.add(source);
					downLoadListenerList.add(new UbbUpdateUiListener(showView));
				}

			}
		}

		// For a pending or new download the path is returned even though the file may not exist
		// yet; the queued listener is called once it is written.
		return imageFile;
	}

	/**
	 * 判断SD卡是否有图片剩余空间
	 * 
	 * @param downloadImageSize
	 *            图片大小
	 * @return 可用空间不小于指定的downloadImageSize，返回true
	 */
	private boolean isEnoughForDownload(long downloadImageSize) {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getAbsolutePath());
		// Free bytes are block size times available blocks, e.g. 4096 × 1000 = 4,096,000. A
		// content length of -1 (unknown) always passes this check.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long remainingsize = blockSize * availableBlocks;
		if (remainingsize >= downloadImageSize)
			return true;
		else
			return false;
	}

	/**
	 * 判断是否有SD卡存在
	 * 
	 * @return SD卡已挂载返回true
	 */
	private boolean isSDCardExist() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 判断此图片是否损坏
	 * 
	 * @param picture
	 *            图片所在路径
	 * @return 如果无法被读取返回true，否则返回false
	 */
	private boolean isImageDamaged(String picture) {
		BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the header, so no pixels are allocated; a file that cannot
		// be decoded leaves outWidth and outHeight at -1.
		bitmapOption.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(picture, bitmapOption);
		if (bitmapOption.mCancel || bitmapOption.outWidth == -1
				|| bitmapOption.outHeight == -1)
			return true;
		else
			return false;

	}

	/**
	 * 图片下载线程
	 * 
	 */
	class TakePictureRunnable implements Runnable {
		private String source = null;
		private File mFile = null;

		public TakePictureRunnable(String source, String content, View view) {
			this.source = source;
			mFile = new File(cahceFolder.getAbsoluteFile() + File.separator
					+ source.substring(source.lastIndexOf("/") + 1));
		}

		@Override
		public void run() {
			if (!isSDCardExist()) {
				// The source leaves the download queue, so a later request tries again.
				downLoadAddressMap.remove(source);
				downLoadAddressList.remove(source);
				return;
			}

			try {
				// Any old file is removed first; the new one is written only after the downloaded
				// data decodes.
				if (mFile.exists()) {
					mFile.delete();
				}

				URL url = new URL(source);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(8 * 1000);
				conn.setRequestMethod("GET");
				// Any status other than 200 skips the write and the listeners and falls through to
				// the cleanup below.
				if (conn.getResponseCode() == 200) {
					long fileLength = conn.getContentLength();
					// When space is short, the source leaves the queue without any listener being
					// called, so a later request tries again.
					if (!isEnoughForDownload(fileLength)) {
						downLoadAddressMap.remove(source);
						downLoadAddressList.remove(source);
						return;
					}
					InputStream inputStream = conn.getInputStream();

					// The whole body is buffered in memory so it can be decoded before anything is
					// written.
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];

					int len = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}

					outStream.close();
					inputStream.close();

					byte[] data = outStream.toByteArray();
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					// Data that is no picture ends like a failed download, before a file is opened.
					if (bitmap == null)
						throw new IOException("not a picture: " + source);
					FileOutputStream fos = new FileOutputStream(
							mFile.getAbsolutePath());

					// The image is stored re-encoded as PNG whatever its original format or file
					// name; PNG ignores the quality value.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
					
					// Listeners run only after fos is closed, so the file is complete when they
					// are called; getters that joined while the download ran are in this list too.
					if (downLoadAddressMap.containsKey(source)) {
						CopyOnWriteArrayList<UbbUpdateUiListener> downLoadListenerList = downLoadAddressMap
								.get(source);
						if (downLoadListenerList != null
								&& downLoadListenerList.size() > 0) {
							for (UbbUpdateUiListener itemListener : downLoadListenerList) {
								itemListener.updateUi();
							}
						}
					}
				}
				// 下载结束，不管成功与失败下载队列中对应的图片都要删掉
				if (downLoadAddressMap.containsKey(source)) {
					downLoadAddressMap.remove(source);
				}

				if (downLoadAddressList.contains(source)) {
					downLoadAddressList.remove(source);
				}

			} catch (Exception e) {
				// 下载结束，不管成功与失败下载队列中对应的图片都要删掉
				if (downLoadAddressMap.containsKey(source)) {
					downLoadAddressMap.remove(source);
				}

				if (downLoadAddressList.contains(source)) {
					downLoadAddressList.remove(source);
				}
				// A failed run deletes any partly written file so no broken file stays in the
				// cache.
				if (mFile.exists()) {
					mFile.delete();
				}
			}
		}
	}
}
