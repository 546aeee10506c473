package com.aldevik.qystudent.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 错题本列表的一组：同一天（time，yyyy-MM-dd）记下的错题
 */
public class WrongGroup implements Serializable {
	private String time;
	/**
	 * There is no setter, so the day's list is only changed through the returned reference.
	 */
	private ArrayList<WrongChild> question;

	public String getTime() {
		return time;
	}

	public ArrayList<WrongChild> getQuestion() {
		return question;
	}
}
