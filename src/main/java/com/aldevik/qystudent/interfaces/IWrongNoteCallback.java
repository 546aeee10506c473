/*
 * Callbacks for a wrong-question entry, which show its answer or delete or redo it at a group and
 * child position.
 */
package com.aldevik.qystudent.interfaces;

import com.aldevik.qystudent.model.WrongChild;

public interface IWrongNoteCallback {
    void showAnswer(final WrongChild model);

    void deleteWrongTopic(WrongChild model, int groupPosition, int childPosition);

    void redoWrongTopic(WrongChild model, int groupPosition, int childPosition);
}
