/*
 * Response wrapper holding a list of RoleUsers in the contractors field, next to MBase's status
 * fields; the setter lets callers replace the list after parsing.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import android.support.annotation.Nullable;

import java.util.List;

import pl.wm.mobilneapi.network.models.RoleUsers;

public class MTaskExecutors extends MBase {

	private List<RoleUsers> contractors;

	@Nullable
	public List<RoleUsers> getContractors() {
		return contractors;
	}

	public void setContractors(List<RoleUsers> contractors) {
		this.contractors = contractors;
	}
}
