/*
 * Response wrapper that adds a list of comments to MBase's status, message and error fields; the
 * list may be null.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import android.support.annotation.Nullable;

import java.util.List;

import pl.wm.mobilneapi.network.models.Comment;

public class LMComments extends MBase {

	private List<Comment> comments;

	@Nullable
	public List<Comment> getComments() {
		return comments;
	}
}
