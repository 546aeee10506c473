/*
 * Records an image's rectangle in the view together with its remote source and local path, so a
 * touch point can be mapped back to the image.
 */
package com.aldevik.tikulibrary.example.UbbTool.Entity;

public class UbbImageBoundEntity {
	private int top;
	private int bottom;
	private int left;
	private int right;

	private String imageSource = null;
	private String localUrl = null;

	public UbbImageBoundEntity(int left, int top, int right, int bottom,
			String imageSource, String localUrl) {
		super();
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.imageSource = imageSource;
		this.localUrl = localUrl;
	}

	/**
	 * All four edges count as inside. For example, with left 10 and right 50, x 50 hits and x 51
	 * misses.
	 */
	public boolean contains(int pointX, int pointY) {
		return (pointX >= left && pointX <= right && pointY >= top && pointY <= bottom);
	}

	public String getImageSource() {
		return imageSource;
	}

	public String getLocalUrl() {
		return localUrl;
	}

}
