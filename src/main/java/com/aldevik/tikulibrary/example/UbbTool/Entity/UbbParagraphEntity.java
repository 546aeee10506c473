/*
 * Holds a piece of text with its start and end indices.
 */
package com.aldevik.tikulibrary.example.UbbTool.Entity;

public class UbbParagraphEntity {
	private String content;
	private int startIndex;
	private int endIndex;

	public UbbParagraphEntity(String lineContent, int start, int end) {
		this.content = lineContent;
		this.startIndex = start;
		this.endIndex = end;
	}

	public int getStart() {
		return this.startIndex;
	}

	public int getEnd() {
		return this.endIndex;
	}
	
	/**
	 * The length comes from the text, not from end minus start, and is 0 for null content.
	 */
	public int getLength() {
		return content != null ? content.length() : 0;
	}

	public String getContent() {
		return this.content;
	}

}
