/*
 * Response wrapper carrying a public list of resolutions next to MBase's status.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import java.util.List;

import pl.wm.mobilneapi.network.models.Resolution;

public class MResolutions extends MBase {
	public List<Resolution> resolutions;
}
