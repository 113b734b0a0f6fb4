/*
 * Response wrapper that adds a list of badges to MBase's status fields; getBadges may return null.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import android.support.annotation.Nullable;

import java.util.List;

import pl.wm.mobilneapi.network.models.Badge;

public class MBadge extends MBase {

	private List<Badge> badges;

	@Nullable
	public List<Badge> getBadges() {
		return badges;
	}
}
