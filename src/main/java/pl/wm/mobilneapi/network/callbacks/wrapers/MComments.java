package pl.wm.mobilneapi.network.callbacks.wrapers;

import java.util.ArrayList;
import java.util.List;

import pl.wm.database.comments;
import pl.wm.localdatabase.local_comments;
import pl.wm.mobilneapi.data.MObjects;

/**
 * Comments of a module item, both as the server's answer and as the body sent by postComments.
 * The list is null when the answer has none.
 */
public class MComments extends MBase {

	public List<comments> commentsList;

	/**
	 * Replaces the list with copies of the locally queued comments, in the given order.
	 */
	public void setListFromLocal(List<local_comments> localComments) {
		commentsList = new ArrayList<>();
		for (local_comments local : localComments) {
			commentsList.add(new comments(local));
		}
	}

	/**
	 * Writes the comments into the comments table, replacing rows with the same id. Deleted
	 * comments are stored too, so the local copy learns about the deletion.
	 */
	public void saveAll() {
		if (commentsList != null && !commentsList.isEmpty()) {
			MObjects.saveComments(commentsList);
		}
	}
}
