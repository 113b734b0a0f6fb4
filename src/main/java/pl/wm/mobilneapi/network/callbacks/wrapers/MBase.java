/*
 * Common base of the response wrappers: holds the status string, message and error list of a
 * response and interprets them. Status checks ignore case, and a null status counts as neither
 * success nor error.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import pl.wm.mobilneapi.network.callbacks.MError;

public class MBase {

	private static final String STATUS_ERROR = "ERROR";
	private static final String STATUS_OK = "OK";
	private static final String STATUS_SUCCESS = "SUCCESS";

	private String status;
	private String message;
	private List<MError> errors;

	public boolean isSuccess() {
		// Both "OK" and "SUCCESS" count as success, e.g. "ok" passes.
		return status != null && (status.equalsIgnoreCase(STATUS_OK) || status.equalsIgnoreCase(STATUS_SUCCESS));
	}

	public boolean isError() {
		return status != null && status.equalsIgnoreCase(STATUS_ERROR);
	}

	public List<MError> getErrors() {
		// Never returns null: a missing list yields a fresh empty list, which is not stored back.
		return errors == null ? new ArrayList<MError>() : errors;
	}

	@Nullable
	public String getMessage() {
		return message;
	}

	@NonNull
	public String getReadableErrors() {
		return getReadableErrors(getErrors());
	}

	@NonNull
	public static String getReadableErrors(List<MError> errors) {
		String errorMsg = "";
		// Joins the error messages with newlines and adds no trailing one; e.g. errors "A" and "B"
		// give "A\nB", and no errors give an empty string.
		for (int i = 0, len = errors.size(); i < len; i++) {
			MError error = errors.get(i);
			errorMsg += error.getMessage();
			if (len - 1 != i) {
				errorMsg += "\n";
			}
		}
		return errorMsg;
	}
}
