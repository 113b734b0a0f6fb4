/*
 * Response wrapper pairing one resolution with its results, next to MBase's status fields.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import pl.wm.mobilneapi.network.models.Resolution;
import pl.wm.mobilneapi.network.models.ResolutionResults;

public class MResolution extends MBase {

	public Resolution resolution;

	public ResolutionResults results;
}
