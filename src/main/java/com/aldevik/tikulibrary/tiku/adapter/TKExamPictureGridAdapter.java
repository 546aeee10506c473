/*
 * A thumbnail grid for picture answers: it keeps an ordered list of paths and shows each one as a
 * center-cropped image, 120 dp high, loaded through Universal Image Loader. add and clean change
 * the list without refreshing, so reDraw must follow them before the grid shows the change.
 * getPaths returns the list object itself, so changes made through it also show after reDraw. The
 * editable flag is not stored.
 */
package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 图片问答的缩略图
 *
 */
public class TKExamPictureGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mPaths = new ArrayList<String>();

	/**
	 * @param editable 是否可以上传；缩略图的样子不变
	 */
	public TKExamPictureGridAdapter(Context context, boolean editable) {
		mContext = context;
	}

	public void add(String path) {
		mPaths.add(path);
	}

	public void reDraw() {
		notifyDataSetChanged();
	}

	public void clean() {
		mPaths.clear();
	}

	public ArrayList<String> getPaths() {
		return mPaths;
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes that every recycled view is an ImageView built here.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, TKCommonUtil.dip2px(mContext, 120)));
		}
		showPicture(mContext, mPaths.get(position), imageView);
		return imageView;
	}

	/**
	 * A picture is a local file (taken or picked here) or a URL (the server's list of pictures
	 * sent with an earlier submission).
	 */
	public static void showPicture(Context context, String path, ImageView imageView) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The shared loader is set up with the default configuration only if nothing has set it up
		// yet; displayImage needs a loader that has been set up.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		imageLoader.displayImage(path.contains("://") ? path : "file://" + path, imageView);
	}
}
