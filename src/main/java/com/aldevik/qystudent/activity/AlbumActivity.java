/*
 * Lets the user pick up to max pictures from image folders on external storage and returns the
 * chosen paths as selected. onCreate scans storage on a worker thread, then on the UI thread fills
 * the folder dialog and shows the first folder. Picking a folder in the dialog calls selected,
 * which reloads the grid adapter with that folder's images, and the confirm button returns what
 * the adapter holds as selected.
 */
package com.aldevik.qystudent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.adapter.PictureSelectorAdapter;
import com.aldevik.qystudent.base.BaseActivity;
import com.aldevik.qystudent.utils.ImageCompressTool;
import com.aldevik.qystudent.zhy.bean.ImageFloder;
import com.aldevik.qystudent.zhy.imageloader.IFListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 相册：按文件夹列出本机存储里的图片，最多选 max 张（已选的 selected 带入），确定后带回 selected
 */
public class AlbumActivity extends BaseActivity implements IFListDialog.IFSelectListener, View.OnClickListener {
	private PictureSelectorAdapter adapter;
	private IFListDialog folderDialog;
	private Button btnFolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// The default limit is 9; paths passed in selected are handed to the adapter as already
		// chosen.
		adapter = new PictureSelectorAdapter(this, getIntent().getIntExtra("max", 9), null,
				getIntent().getStringArrayListExtra("selected"), false);
		((GridView) findViewById(R.id.gvAlbum)).setAdapter(adapter);
		btnFolder = (Button) findViewById(R.id.btnFolder);
		btnFolder.setOnClickListener(this);
		findViewById(R.id.btnConfirm).setOnClickListener(this);
		folderDialog = new IFListDialog(this);
		folderDialog.setIFSelectListener(this);
		// 在后台查找有图片的文件夹，找到后显示第一个
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ImageFloder> folders = new ArrayList<ImageFloder>();
				// Walking the whole storage tree can be slow, so it runs off the UI thread; the
				// dialog and adapter are touched only inside runOnUiThread.
				findFolders(Environment.getExternalStorageDirectory(), folders);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						folderDialog.addFolder(folders);
						if (!folders.isEmpty()) {
							folderDialog.setCurrentFolder(folders.get(0));
							selected(folders.get(0));
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Walks the tree depth first, adding an entry for each directory that directly holds images,
	 * with its first image by name as icon and its image count; hidden directories are skipped and
	 * subdirectories are visited in sorted order, so a parent precedes its children.
	 */
	private static void findFolders(File dir, ArrayList<ImageFloder> folders) {
		ArrayList<String> images = images(dir);
		if (!images.isEmpty()) {
			ImageFloder folder = new ImageFloder();
			folder.setFolderPath(dir.getAbsolutePath());
			folder.setIconPath(images.get(0));
			folder.setCount(images.size());
			folders.add(folder);
		}
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory() && !file.isHidden()) {
					findFolders(file, folders);
				}
			}
		}
	}

	/** 文件夹里的图片文件（不含子文件夹），按名称排序 */
	private static ArrayList<String> images(File dir) {
		ArrayList<String> images = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && ImageCompressTool.isImageFile(ImageCompressTool.getSuffix(file.getName()))) {
					images.add(file.getAbsolutePath());
				}
			}
		}
		return images;
	}

	@Override
	public void selected(ImageFloder folder) {
		// The previous folder's paths are cleared first, so the grid lists one folder's images at
		// a time.
		adapter.cleanPaths();
		adapter.addPath(images(new File(folder.getFolderPath())));
		adapter.redraw();
		btnFolder.setText(folder.getName());
		folderDialog.dismiss();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnFolder) {
			folderDialog.refreshContent();
			folderDialog.show();
		} else {
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("selected", adapter.getSelected()));
			finish();
		}
	}
}
