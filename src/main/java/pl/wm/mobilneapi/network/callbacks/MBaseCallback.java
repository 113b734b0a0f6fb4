/*
 * Adapts Retrofit's Callback into two hooks, onMSuccess and onMError, and chooses between them
 * from the wrapper's success and error flags. For every parsed body it first calls
 * onHeadersReceived, then checks the Token header, and only then dispatches. When the body is not
 * successful and Token is "invalid" (any case), it logs the user out through UserPreferences,
 * calls onInvalidToken, and posts an InvalidTokenPost on the default EventBus.
 */
package pl.wm.mobilneapi.network.callbacks;

import de.greenrobot.event.EventBus;

import okhttp3.Headers;

import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.InvalidTokenPost;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class MBaseCallback<T extends MBase> implements Callback<T> {
    /**
     * One fixed user-facing message, used for a missing body, for a body with neither flag set,
     * and for transport failures.
     */
    public static final String errorMessage = "Wystąpił problem połączenia z serwerem. Spróbuj ponownie za chwilę.";

    protected abstract void onMSuccess(T body);

    public abstract void onMError(String errorMessage);

    protected void onInvalidToken() {

    }

    protected void onHeadersReceived(boolean isSuccessful, Headers headers){

    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        final T body = response.body();
        // Retrofit leaves body() null for non-2xx replies and for empty bodies, so those cases
        // never reach header checking.
        if (body == null)
            onMError(errorMessage);
        else {
            onHeadersReceived(body.isSuccess(), response.headers());

            checkHeaders(body.isSuccess(), response.headers());

            // Success is checked first, so a body with both flags set goes to onMSuccess.
            if (body.isSuccess())
                onMSuccess(body);
            else if (body.isError())
                 onMError(body.getReadableErrors());
            else
                onMError(errorMessage);
        }
    }

    private void checkHeaders(boolean isSuccessful, Headers headers){
        if (!isSuccessful){
            String token = headers.get("Token");
            if (token != null && token.equalsIgnoreCase("invalid")) {
                UserPreferences.getInstance().logout();
                onInvalidToken();
                EventBus.getDefault().post(new InvalidTokenPost());
            }

        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Only the cause's stack trace is printed; a Throwable without a cause is not logged at
        // all.
        if (t.getCause() != null)
            t.getCause().printStackTrace();

        onMError(errorMessage);
    }
}
