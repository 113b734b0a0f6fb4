/*
 * Response wrapper holding a Status list in contactStatus, read through getTaskstatus; the list
 * may be null.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import android.support.annotation.Nullable;

import java.util.List;

import pl.wm.mobilneapi.network.models.Status;

public class MStatus extends MBase {

	private List<Status> contactStatus;

	@Nullable
	public List<Status> getTaskstatus() {
		return contactStatus;
	}

}
