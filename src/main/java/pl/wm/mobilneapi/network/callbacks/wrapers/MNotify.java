/*
 * Response wrapper that adds a notifications list to MBase's status, message and errors; the list
 * may be null.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import android.support.annotation.Nullable;

import java.util.List;

import pl.wm.mobilneapi.network.models.Notify;

public class MNotify extends MBase {

	private List<Notify> notifications;

	@Nullable
	public List<Notify> getNotifications() {
		return notifications;
	}
}
