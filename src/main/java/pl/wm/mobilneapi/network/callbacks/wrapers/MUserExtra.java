/*
 * Response wrapper carrying an HTML response string next to MBase's status fields.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

public class MUserExtra extends MBase {

	public String responseHtml;
}
