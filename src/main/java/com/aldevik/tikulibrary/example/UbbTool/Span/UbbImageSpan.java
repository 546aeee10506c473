package com.aldevik.tikulibrary.example.UbbTool.Span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import java.io.File;

/**
 * Marks the one character that stands for an image: its source URL, the local file it is kept in
 * (null when no image getter was given), its type (UbbConstant.ImageType) and its size (0 when
 * unknown, then the size is read from the file).
 */
public class UbbImageSpan extends CharacterStyle implements UpdateAppearance {
	private String src;
	private File file;
	private int type;
	private float imageWidth;
	private float imageHeight;

	public UbbImageSpan(String src, File file, int type, float imageWidth, float imageHeight) {
		this.src = src;
		this.file = file;
		this.type = type;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	/**
	 * Left empty so the span only tags a range; the typesetting code finds it by its type.
	 */
	@Override
	public void updateDrawState(TextPaint tp) {

	}

	public String getSrc() {
		return src;
	}

	public File getFile() {
		return file;
	}

	public int getType() {
		return type;
	}

	public float getImageWidth() {
		return imageWidth;
	}

	public float getImageHeight() {
		return imageHeight;
	}
}
