/*
 * Response wrapper holding a list of districts in the shares field, next to MBase's status fields;
 * the setter lets callers replace the list after parsing.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import android.support.annotation.Nullable;

import java.util.List;

import pl.wm.mobilneapi.network.models.District;

public class MDistrict extends MBase {

	private List<District> shares;

	@Nullable
	public List<District> getShares() {
		return shares;
	}

	public void setShares(List<District> shares) {
		this.shares = shares;
	}
}
