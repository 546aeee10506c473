/*
 * Keeps a bounded history of drawn paths for a sketch pad and rebuilds the whole picture as a
 * fresh bitmap on each undo or redo. push records a stroke and empties the redo stack; undo and
 * redo move the newest path between the two stacks, then paint a gray background, the retired
 * paths and the remaining undo paths in that order. Paths pushed past the cap go to a retired list
 * that is always drawn and can no longer be undone.
 */
package com.aldevik.tikulibrary.tiku.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

/**
* @description: 草稿记录工具类
*/
public class TKDraftRecordUtil {
	
	/**
	 * Cap on undoable strokes: after 12 pushes, pushes 3 to 12 can be undone while pushes 1 and 2
	 * sit in the retired list.
	 */
	private final int MAX_SIZE = 10;
	private ArrayList<Path> mUndoList = new ArrayList<Path>(); 			//撤销集合
	private ArrayList<Path> mRedoList = new ArrayList<Path>(); 			//重做集合
	private ArrayList<Path> mOldActionList = new ArrayList<Path>(); 	//移除的历史记录
	
	private Paint bgPaint;
	/**
	 * Size of every bitmap that undo and redo return; set once in the constructor.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	
	public TKDraftRecordUtil(int width, int height){
		viewWidth = width;
		viewHeight = height;
		// Paints the translucent gray fill laid down before any path is redrawn.
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setStrokeWidth(8);
		bgPaint.setColor(Color.GRAY);
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setDither(true);
		bgPaint.setFilterBitmap(true);
		bgPaint.setStrokeCap(Paint.Cap.ROUND);
		bgPaint.setStrokeJoin(Paint.Join.ROUND);
		bgPaint.setTextSkewX(0);
		bgPaint.setAlpha(100);
	}
	
	/**
	 * 存入新的操作记录
	 * @param undoPath
	 */
	public void push(Path undoPath){
		// 如果传入的路径不是null，就把它添加到撤销栈中
		if (undoPath != null){
			if(mUndoList.size() >= MAX_SIZE){
				Path removedPath = mUndoList.get(0);
				mOldActionList.add(removedPath);
				mUndoList.remove(0);
			}
			mUndoList.add(undoPath);
		}
		// Runs even for a null path, so any push drops the redo history.
		mRedoList.clear();
	}
	
	/**
	 * 取消操作
	 * @param paint 涂鸦笔
	 * @return
	 */
	public Bitmap undo(Paint paint){
		// A new bitmap is made on each call, so the caller's earlier bitmap is left as it was.
		Bitmap returnBitmap = Bitmap.createBitmap(viewWidth,viewHeight, Bitmap.Config.ARGB_8888);
		Canvas cacheCanvas = new Canvas(returnBitmap);
		cacheCanvas.drawRect(0, 0, viewWidth, viewHeight, bgPaint);
		// With nothing to undo only the retired paths are drawn, so the picture still shows
		// strokes that fell off the history.
		if(canUndo() ){
			Path returnPath = mUndoList.get(mUndoList.size() - 1);
			mRedoList.add(returnPath);
			mUndoList.remove(mUndoList.size() - 1);
			
			//绘制历史笔迹
			for (Path p : mOldActionList){
				cacheCanvas.drawPath(p, paint);
			}
			//绘制其余笔迹
			for (Path p : mUndoList){
	    		cacheCanvas.drawPath(p, paint);
	    	}
		}else{
			//绘制历史笔迹
			for (Path p : mOldActionList){
				cacheCanvas.drawPath(p, paint);
			}
		}
		return returnBitmap;
	}
	/**
	 * 重做操作
	 * @param paint 涂鸦笔
	 * @return
	 */
	public Bitmap redo(Paint paint){
		Bitmap returnBitmap = Bitmap.createBitmap(viewWidth,viewHeight, Bitmap.Config.ARGB_8888);
		Canvas cacheCanvas = new Canvas(returnBitmap);
		cacheCanvas.drawRect(0, 0, viewWidth, viewHeight, bgPaint);
		if(canRedo()){
			Path returnPath = mRedoList.get(mRedoList.size() - 1);
	    	mUndoList.add(returnPath);
	    	mRedoList.remove(mRedoList.size() - 1);
		}
		
    	//绘制历史笔迹
		for (Path p : mOldActionList){
			cacheCanvas.drawPath(p, paint);
		}
		
		//绘制其余笔迹
    	for (Path p : mUndoList){
    		cacheCanvas.drawPath(p, paint);
    	}
    	
		return returnBitmap;
	}
	public boolean canUndo(){
		return mUndoList.size() > 0;
	}
	public boolean canRedo(){
		return mRedoList.size() > 0;
	}
	/**
	 * Clearing one stack leaves the retired list, which undo and redo keep drawing; only clearAll
	 * empties it.
	 */
	public void clearUndo(){
		mUndoList.clear();
	}
	public void clearRedo(){
		mRedoList.clear();
	}
	public void clearAll(){
		mUndoList.clear();
		mRedoList.clear();
		mOldActionList.clear();
	}
}
