/*
 * Keeps three selected indexes, for version, volume and subject, together in one Serializable
 * object.
 */
package com.aldevik.qystudent.model;

import java.io.Serializable;

/**
 * 各个条件选择的下标
 */

public class ConditionIndex implements Serializable {
    /**
     * All three are 0 in a new instance, and the setters accept any int with no range check
     * against a list.
     */
    private int versionIndex, volumnIndex, subjectIndex;// 版本 册别 科目

    public int getSubjectIndex() {
        return subjectIndex;
    }

    public void setSubjectIndex(int subjectIndex) {
        this.subjectIndex = subjectIndex;
    }

    public int getVersionIndex() {
        return versionIndex;
    }

    public void setVersionIndex(int versionIndex) {
        this.versionIndex = versionIndex;
    }

    public int getVolumnIndex() {
        return volumnIndex;
    }

    public void setVolumnIndex(int volumnIndex) {
        this.volumnIndex = volumnIndex;
    }
}
