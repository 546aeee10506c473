/*
 * Wraps Universal Image Loader as a lazily created singleton. Building the instance configures and
 * initializes the library's global ImageLoader. The ImageLoader method then displays a URI into an
 * ImageView with a placeholder and optional rounded corners. One shared options builder is edited
 * on every display call, and a listener fades in each URI only the first time it is shown. release
 * and insideRelease clear that listener's history and drop the singleton, so the next getInstance
 * builds a fresh one.
 */
package com.aldevik.qystudent.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/***
 * ImageLoader 的单例封装，创建实例时初始化 ImageLoader 配置
 */

public class ImageLoaderUtil {
	
	private AnimateFirstDisplayListener mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();// 图片加载监听器对象
	/** 全局静态实例 */
	private static ImageLoaderUtil instance = null;
	
	/** * @return 创建单例 */
	public static ImageLoaderUtil getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the caller's, so an Activity passed in
			// is not held by the static instance.
			instance = new ImageLoaderUtil(context.getApplicationContext());
		}
		return instance;
	}
	
	/** * ImageLderUtil构造函数初始化ImageLoder */
	public ImageLoaderUtil(Context context) {
		// The memory cache is capped at 2 MB (2 * 1024 * 1024 bytes) and cached bitmaps at
		// 800x800. Three worker threads run the loads, and LIFO ordering loads the most recently
		// requested images first. The timeouts are in milliseconds.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(800, 800)
				.threadPoolSize(3)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory() // 表示不缓存同一张图同一尺寸到内存
				// 内存缓存
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context, 10 * 1000, 30 * 1000)) // connectTimeout (10 s), readTimeout (30 s)
				.writeDebugLogs() // 是否设置日志信息
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	private DisplayImageOptions options;
	/**
	 * One builder is shared by all calls. Each call sets the placeholders and the displayer again
	 * before build, so neither carries over from a previous call.
	 */
	DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().
					cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
					.imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示 EXACTLY
					.resetViewBeforeLoading(true);
	
	/** * 加载网络图片 */
	public void ImageLoader(String uri, ImageView imageView, int radius, int defaultDrawable) {
		if (uri == null || TextUtils.isEmpty(uri)) {
			// A null URI becomes the empty string, so the library shows defaultDrawable as the
			// empty-URI image.
			uri = "";
		}
		
		// 显示加载图片
		builder.showImageOnLoading(defaultDrawable).showImageForEmptyUri(defaultDrawable).showImageOnFail(defaultDrawable);
		
		if (radius > 0) {
			builder.displayer(new RoundedBitmapDisplayer(radius)); // 设置图片圆角
		} else {
			builder.displayer(new SimpleBitmapDisplayer()); // 设置图片放上不做处理
		}
		
		options = builder.build();
		ImageLoader.getInstance().displayImage(uri, imageView, options, mAnimateFirstDisplayListener);
	}
	
	public MemoryCache getMemoryCache() {
		return ImageLoader.getInstance().getMemoryCache();
	}
	
	public DiskCache getDiskCache() {
		return ImageLoader.getInstance().getDiskCache();
	}
	
	/**
	 * @see SimpleImageLoadingListener
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI fades in, over 1000 ms. Later loads of
				// the same URI appear without animation until release clears the list.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
		
		/**
		 * The list is emptied but kept, so loads still pending at release can call back.
		 */
		public void release() {
			if (displayedImages != null) {
				displayedImages.clear();
			}
		}
	}
	
	public void insideRelease() {
		if (mAnimateFirstDisplayListener != null) {
			mAnimateFirstDisplayListener.release();
			// After this, display calls on this instance pass a null listener, so no fade-in is
			// applied.
			mAnimateFirstDisplayListener = null;
		}
	}
	
	/** release resource */
	public static void release() {
		if (instance != null) {
			instance.insideRelease();
			instance = null;
		}
	}
	
}
