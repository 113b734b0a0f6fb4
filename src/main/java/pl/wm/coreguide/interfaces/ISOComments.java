package pl.wm.coreguide.interfaces;

import pl.wm.database.comments;

/**
 * Interface describing displaying of user comments
 */
public interface ISOComments {

    /**
     * On comment clicked.
     */
    void onCommentClicked(comments comment);

    /**
     * On comment edit clicked.
     */
    void onCommentEditClicked(comments comment);

    /**
     * On comment delete clicked.
     */
    void onCommentDeleteClicked(comments comment);
}
