/*
 * Replaces the inherited response handling for votes: any body whose success or error flag is set
 * is saved and passed to onMSuccess, so refused votes also arrive as "success". The body's errors
 * are scanned for the VOTED ALREADY code, which fires onVotedAlready. Because onResponse is
 * overridden, MBaseCallback.checkHeaders never runs here, so an invalid token logs out and calls
 * onInvalidToken but posts no EventBus event. Transport failures still use the inherited onFailure
 * and its fixed message.
 */
package pl.wm.mobilneapi.network.callbacks;

import java.util.List;

import okhttp3.Headers;

import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.wrapers.MVotes;

import retrofit2.Call;
import retrofit2.Response;

public class MVotesCallback<T extends MVotes> extends MBaseCallback<T> {
	@Override
	public void onResponse(Call<T> call, Response<T> response) {
		final T body = response.body();

		if (body == null)
			onMError("ERROR");
        else {
            onHeadersReceived(body.isSuccess(), response.headers());
            // Error replies are saved too, and onVotedAlready runs before onMSuccess.
            if (body.isSuccess() || body.isError()) {
                body.saveAll();
                checkIfVoted(body);
                onMSuccess(body);
            } else
                onMError("ERROR");
        }
	}

	@Override
    protected void onMSuccess(T body) {
    }

    @Override
    public void onMError(String errorMessage) {
    }

    @Override
    protected void onHeadersReceived(boolean isSuccessful, Headers headers){
        if (!isSuccessful){
            String token = headers.get("Token");
            if (token != null && token.equalsIgnoreCase("invalid")) {
                UserPreferences.getInstance().logout();
                onInvalidToken();
            }
        }
    }

    @Override
    protected void onInvalidToken() {

    }

    private void checkIfVoted(T body) {
		List<MError> errors = body.getErrors();

		// onVotedAlready runs once for each matching error entry, so a repeated code calls it more
		// than once.
		for (MError error : errors)
			if (error.getCode().equals("VOTED ALREADY"))
				onVotedAlready();
	}

	protected void onVotedAlready() {
	}
}
