/*
 * BaseChild with one extra int id, which stays 0 until setLearningPlanID is called.
 */
package com.aldevik.qystudent.model;

import java.io.Serializable;

public class QuestionChild extends BaseChild implements Serializable {
    private int learningPlanID;// 试题id

    public int getLearningPlanID() {
        return learningPlanID;
    }

    public void setLearningPlanID(int learningPlanID) {
        this.learningPlanID = learningPlanID;
    }
}
