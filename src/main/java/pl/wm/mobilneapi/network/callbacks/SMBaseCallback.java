/*
 * Works like MBaseCallback but exposes onMSuccess publicly and adds an onMError overload that
 * receives the server's error list. A missing body or a body with neither flag set reports
 * "ERROR", and transport failure reports a fixed English message. Headers are handled in the same
 * order as in MBaseCallback: onHeadersReceived first, then the Token check. An invalid token logs
 * out and calls onInvalidToken, but no EventBus event is posted.
 */
package pl.wm.mobilneapi.network.callbacks;

import java.util.List;

import okhttp3.Headers;

import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class SMBaseCallback<T extends MBase> implements Callback<T> {
	public abstract void onMSuccess(T body);

	public abstract void onMError(String errorMessage);

	/**
	 * Only the error-flag branch calls this two-argument overload; every other failure path uses
	 * the single-string one.
	 */
	public abstract void onMError(String errorMessage, List<MError> errors);

	protected void onInvalidToken() {

	}

	@Override
	public void onResponse(Call<T> call, Response<T> response) {
		final T body = response.body();
		if (body == null)
			onMError("ERROR");
		else {
			onHeadersReceived(body.isSuccess(), response.headers());
			checkHeaders(body.isSuccess(), response.headers());
			// Success is tested first, so a body with both flags set goes to onMSuccess and its
			// errors are not reported.
			if (body.isSuccess())
				onMSuccess(body);
			else if (body.isError())
				onMError(body.getReadableErrors(), body.getErrors());
			else
				onMError("ERROR");
		}
	}

	protected void onHeadersReceived(boolean isSuccessful, Headers headers) {

	}

	private void checkHeaders(boolean isSuccessful, Headers headers) {
		if (!isSuccessful) {
			String token = headers.get("Token");
			if (token != null && token.equalsIgnoreCase("invalid")) {
				UserPreferences.getInstance().logout();
				onInvalidToken();
			}

		}
	}

	@Override
	public void onFailure(Call<T> call, Throwable t) {
		if (t.getCause() != null)
			t.getCause().printStackTrace();

		onMError("Unknown error occured");
	}
}
