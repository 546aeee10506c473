/*
 * Group model that adds a list of QuestionChild questions to BaseGroup; the list stays null until
 * setQuestion stores a reference.
 */
package com.aldevik.qystudent.model;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionGroup extends BaseGroup implements Serializable {
    private ArrayList<QuestionChild> question;

    public ArrayList<QuestionChild> getQuestion() {
        return question;
    }

    public void setQuestion(ArrayList<QuestionChild> question) {
        this.question = question;
    }
}
