/*
 * Response wrapper holding one Status in contactStatus, next to MBase's fields; the Status may be
 * null.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import android.support.annotation.Nullable;

import pl.wm.mobilneapi.network.models.Status;

public class MSingleStatus extends MBase {

	private Status contactStatus;

	@Nullable
	public Status getContactStatus() {
		return contactStatus;
	}

}
