/*
 * Group model that adds a list of PaperChild questions to BaseGroup; the list stays null until
 * setQuestion stores a reference.
 */
package com.aldevik.qystudent.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PaperGroup extends BaseGroup implements Serializable {
    private ArrayList<PaperChild> question;

    public ArrayList<PaperChild> getQuestion() {
        return question;
    }

    public void setQuestion(ArrayList<PaperChild> question) {
        this.question = question;
    }
}
