/*
 * Backs a photo grid where each cell loads a local image and toggles its path in a selection list,
 * either one at a time (single mode) or up to max paths. The constructor fills paths and selected
 * through addPath and addSeleted; getView then binds each cell, reusing a Cache holder and one
 * ClickListener per recycled view. Clicks change selected directly and call notifyDataSetChanged,
 * so every cell redraws its icon from isSelected. The public add and clean methods do not refresh
 * the grid, so callers follow them with redraw().
 */
package com.aldevik.qystudent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.aldevik.qystudent.R;
import com.aldevik.qystudent.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectorAdapter extends BaseAdapter{
	
	private ArrayList<String> selected = new ArrayList<String>();
	private ArrayList<String> paths = new ArrayList<String>();
	private LayoutInflater inflater;
	private Context context;
	private boolean isSelectSingle = false; // 是否只能选中单项
	
	/**
	 * Caps selected.size() in multi mode only; single mode never reads it.
	 */
	private int max;
	
	public PictureSelectorAdapter(Context context, int max, List<String> datas, List<String> selecteds, boolean singleMode){
		this.context = context;
		this.max = max;
		isSelectSingle = singleMode;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addPath(datas);
		// Initial selections are not checked against max or against paths, so a starting list of
		// max or more entries blocks new picks until some are removed.
		addSeleted(selecteds);
	}

	@Override
	public int getCount() {
		return paths != null ? paths.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (position >= 0 && position < paths.size()) ? paths.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		Cache cache;
		// A new row stores its views and its own ClickListener in a Cache tag; a reused row gets
		// them back from the tag and only rebinds data.
		if(view == null){
			view = inflater.inflate(R.layout.album_grid_item, null);
			cache = new Cache();
			cache.content = (ImageView) view.findViewById(R.id.content_image);
			cache.icon = view.findViewById(R.id.select_icon);
			cache.listener = new ClickListener();
			view.setTag(cache);
		}else{
			cache = (Cache) view.getTag();
		}
		
		String path;
		if(paths.get(position) != null && !TextUtils.isEmpty(paths.get(position))){
			if(!paths.get(position).startsWith("file://")){
				path = "file://" + paths.get(position);
			}else{
				path = paths.get(position);
			}
			// The ImageView tag holds the URI last requested for it, so a recycled view that
			// already shows this path skips a second load.
			final String loadedPath = (String)cache.content.getTag();
			if(loadedPath == null || !loadedPath.equals(path)){
				ImageLoaderUtil.getInstance(context).ImageLoader(path, cache.content, 0,R.drawable.ablum__pictures_none);
				cache.content.setTag(path);
			}
		}else{
			cache.content.setImageResource(R.drawable.ablum__pictures_none);
		}
		
		
		if(paths.get(position) != null && isSelected(paths.get(position))){
			cache.icon.setBackgroundResource(R.drawable.ablum_pictures_selected);
		}else{
			cache.icon.setBackgroundResource(R.drawable.ablum_pictures_unselected);
		}
		
		// The listener belongs to the recycled view, so its path is switched to this row's path on
		// every bind.
		cache.listener.setPath(paths.get(position));
		cache.content.setOnClickListener(cache.listener);
		
		
		return view;
	}
	
	/**
	 * 添加数据源
	 * @param paths
	 */
	public void addPath(List<String> paths){
		if(paths != null && paths.size() > 0){
			for(String path : paths){
				if(path != null && !TextUtils.isEmpty(path)){
					this.paths.add(path);
				}
			}
		}
	}
	
	/**
	 * 添加数据源
	 * @param paths
	 */
	public void addPath(String [] paths){
		if(paths !=null && paths.length > 0){
			for(String p : paths){
				if(p != null && !TextUtils.isEmpty(p)){
					Log.v("path", p);
					this.paths.add(p);
				}
			}
		}
	}
	
	/**
	 * 添加数据源
	 * @param path
	 */
	public void addPath(String path){
		if(path != null && !TextUtils.isEmpty(path)){
			paths.add(path);
		}
	}
	
	/**
	 * 清空数据源
	 */
	public void cleanPaths() {
		this.paths.clear();
	}
	
	/**
	 * 根据索引删除数据源
	 * @param position
	 * @return
	 */
	public boolean deletePath(int position) {
		if (this.paths != null && position >= 0 && position < this.paths.size()) {
			this.paths.remove(position);
			return true;
		}
		return false;
	}
	
	/**
	 * 获取选中数据列表
	 * @return
	 */
	public ArrayList<String> getSelected(){
		// Returns the adapter's own list, not a copy; changes the caller makes to it show in the
		// grid on the next redraw.
		return this.selected;
	}
	/**
	 * 清空选中的数据列表
	 */
	public void cleanSelected(){
		if(this.selected != null && selected.size() > 0){
			this.selected.clear();
		}
	}
	
	/**
	 * 添加选中数据列表
	 * @param path
	 * @return
	 */
	public boolean addSeleted(String path){
		// Duplicates are accepted, and each copy counts toward max in onClick.
		if(path != null && !TextUtils.isEmpty(path)){
			this.selected.add(path);
			return true;
		}
		return false;
	}
	/**
	 * 添加选中数据列表
	 * @param paths
	 */
	public void addSeleted(List<String> paths){
		if(paths != null && paths.size() > 0){
			for(String path : paths){
				Log.v("seleted item", String.valueOf(path));
				this.addSeleted(path);
			}
		}
	}
	
	/**
	 * 判断是否选中
	 * @param path
	 * @return
	 */
	public boolean isSelected(String path){
		if(path != null && !TextUtils.isEmpty(path) && this.selected.contains(path)){
			return true;
		}
		return false;
	}
	/**
	 * 重新绘制GridView
	 */
	public void redraw(){
		this.notifyDataSetChanged();
	}
	
	/**
	 * 释放资源
	 */
	public void release(){
		// After this, getCount reports 0 because paths is null.
		this.selected.clear();
		this.selected = null;
		this.paths.clear();
		this.paths = null;
	}
	
	/**
	 * 监听
	 */
	private class ClickListener implements View.OnClickListener{

		private String path;
		public void setPath(String path){
			if(path != null && !TextUtils.isEmpty(path)){
				this.path = path;
			}
		}
		@Override
		public void onClick(View clickView) {
			// The checks run in order: remove the path if it is already chosen; otherwise add it
			// in multi mode while under max; otherwise, in single mode, replace the one selection;
			// otherwise the cap is reached and a toast is shown. Example: with max 3 and 3 paths
			// selected, tapping a new picture reaches the toast.
			if(selected.contains(path)){ // 当选择列表包含当前路径
				selected.remove(path);
				notifyDataSetChanged();
			}else if(!isSelectSingle && selected.size() < max){  // 多选模式且未达到上限
				selected.add(path);
				notifyDataSetChanged();
			}else if(isSelectSingle){
				selected.clear();
				selected.add(path);
				notifyDataSetChanged();
			}else{
				Toast.makeText(context, context.getResources().getString(R.string.overtop_limit_to_the_number_of_pictures), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	private class Cache{
		public ImageView content;
		public View icon;
		public ClickListener listener;
	}

}
