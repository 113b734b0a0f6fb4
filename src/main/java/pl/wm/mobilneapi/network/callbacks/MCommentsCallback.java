/*
 * Handles comment replies by first saving the whole MComments wrapper through saveAll and then
 * giving onSortedListReceived only the non-deleted comments, sorted by comments.sort. The public
 * delete helpers forward to UserDatabaseObjects and are not called by the callback flow itself.
 * onHeadersReceived repeats the invalid-token logout, and MBaseCallback.checkHeaders runs right
 * after it. As a result, an invalid-token reply calls logout and onInvalidToken twice, and the
 * EventBus post still happens once.
 */
package pl.wm.mobilneapi.network.callbacks;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import pl.wm.database.comments;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;

public class MCommentsCallback<T extends MComments> extends MBaseCallback<T> {
    public void deleteLocal(String itemName, long itemId) {
        UserDatabaseObjects.deleteComments(itemName, itemId);
    }

    public void deleteAllLocal() {
        UserDatabaseObjects.deleteAllComments();
    }

    public void deleteSingle(long commentId) {
        UserDatabaseObjects.deleteCommentById(commentId);
    }

    public void saveComments(MComments mComments) {
        mComments.saveAll();
    }

    /**
     * A null input gives null rather than an empty list, so overrides of onSortedListReceived must
     * handle null.
     */
    private List<comments> getSortedList(List<comments> commentses) {
        ArrayList<comments> goodCommentses;
        if (commentses == null) {
            goodCommentses = null;
        } else {
            goodCommentses = new ArrayList<>();
            // Deleted comments are only dropped from the list handed on; this does not remove them
            // from the store.
            for (comments comments : commentses)
                if (!comments.isDeleted())
                    goodCommentses.add(comments);

            comments.sort(goodCommentses, true);
        }

        return goodCommentses;
    }

    protected void onSortedListReceived(List<comments> commentses) {
    }

    @Override
    protected void onMSuccess(T body) {
        Log.d("test tag", "sukces");
        // Saving comes before the listener runs, so the local store is already updated when
        // onSortedListReceived sees the list.
        saveComments(body);
        onSortedListReceived(getSortedList(body.commentsList));
    }

    @Override
    public void onMError(final String errorMessage) {
        Log.d("test tag", "failure " + errorMessage);
    }

    /**
     * Left empty, so no extra action runs after the logout that onHeadersReceived triggers.
     */
    @Override
    protected void onInvalidToken() {

    }

    @Override
    protected void onHeadersReceived(boolean isSuccessful, Headers headers){
        if (!isSuccessful){
            String token = headers.get("Token");
            if (token != null && token.equalsIgnoreCase("invalid")) {
                UserPreferences.getInstance().logout();
                onInvalidToken();
            }
        }
    }
}
