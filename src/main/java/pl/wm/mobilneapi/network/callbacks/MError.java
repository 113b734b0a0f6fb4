package pl.wm.mobilneapi.network.callbacks;

/**
 * One entry of MBase.errors: a code the app can test (for example "VOTED ALREADY") and a message
 * meant for the user.
 */
public class MError {

	private String code;
	private String message;

	/**
	 * Never null, so callers can compare it with equals; an error sent without a code gives "".
	 */
	public String getCode() {
		return code != null ? code : "";
	}

	public String getMessage() {
		return message;
	}
}
