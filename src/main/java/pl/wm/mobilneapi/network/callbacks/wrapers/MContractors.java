/*
 * Response wrapper that adds a contractor list to MBase's status, message and errors; the list may
 * be null.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import android.support.annotation.Nullable;

import java.util.List;

import pl.wm.mobilneapi.network.models.Contractors;

public class MContractors extends MBase {

	private List<Contractors> contractors;

	@Nullable
	public List<Contractors> getContractors() {
		return contractors;
	}
}
