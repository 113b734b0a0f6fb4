/*
 * Response wrapper carrying an HTML string, which may be null, next to MBase's status.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import android.support.annotation.Nullable;

public class MHtml extends MBase {

	private String html;

	@Nullable
	public String getHtml() {
		return html;
	}
}
