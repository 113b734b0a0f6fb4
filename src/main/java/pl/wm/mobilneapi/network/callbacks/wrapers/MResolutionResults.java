/*
 * Response wrapper carrying resolution results plus a list of messages that takes the place of
 * MBase's single message.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

import pl.wm.mobilneapi.network.models.ResolutionResults;

public class MResolutionResults extends MBase {

	public ResolutionResults results;

	public List<String> messages;

	/**
	 * Joins the messages with newlines, e.g. ["a","b"] gives "a\nb"; a null or empty list gives
	 * null and never falls back to the base message.
	 */
	@Nullable
	@Override
	public String getMessage() {

		if (messages != null && !messages.isEmpty()) {
			return TextUtils.join("\n", messages);
		}

		return null;
	}
}
