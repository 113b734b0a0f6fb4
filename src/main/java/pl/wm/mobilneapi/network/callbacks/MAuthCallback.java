/*
 * On a successful auth reply, calls update on the received MAuth; error replies are accepted and
 * ignored.
 */
package pl.wm.mobilneapi.network.callbacks;

import android.support.annotation.CallSuper;

import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;

public class MAuthCallback<T extends MAuth> extends MBaseCallback<T> {
    /**
     * Subclasses that override this must call super, or the auth update is skipped.
     */
    @CallSuper
    @Override
    protected void onMSuccess(T body) {
        updateUser(body);
    }

    @Override
    public void onMError(String errorResponse) {
        //TODO: handle errors
    }

    private void updateUser(MAuth auth) {
        auth.update();
    }
}
