package com.aldevik.qystudent.model;

import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;

import java.util.ArrayList;

/**
 * 一份 XEP 试卷（document.json）解析的结果
 */
public class LDBTKDocumentModel {
	/**
	 * litmitTime can be set but has no getter in this class.
	 */
	private int litmitTime;
	private String paperId;
	private String paperTitle;
	/**
	 * Holds questions by the TKQuestionInterface type, so any implementation may appear; null
	 * until setQuesetions is called.
	 */
	private ArrayList<TKQuestionInterface> quesetions;

	public void setLitmitTime(int litmitTime) {
		this.litmitTime = litmitTime;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getPaperTitle() {
		return paperTitle;
	}

	public void setPaperTitle(String paperTitle) {
		this.paperTitle = paperTitle;
	}

	public ArrayList<TKQuestionInterface> getQuesetions() {
		return quesetions;
	}

	public void setQuesetions(ArrayList<TKQuestionInterface> quesetions) {
		this.quesetions = quesetions;
	}
}
