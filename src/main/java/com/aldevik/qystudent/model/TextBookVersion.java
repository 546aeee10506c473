/*
 * Pairs a publisher name with its list of TextBookInfo entries.
 */
package com.aldevik.qystudent.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @title 教材版本
 */

public class TextBookVersion implements Serializable {
    private String publishName;
    private ArrayList<TextBookInfo> textBookInfos;

    public String getPublishName() {
        return publishName;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object; it is null
     * until set.
     */
    public ArrayList<TextBookInfo> getTextBookInfos() {
        return textBookInfos;
    }

    public void setTextBookInfos(ArrayList<TextBookInfo> textBookInfos) {
        this.textBookInfos = textBookInfos;
    }
}
