/*
 * On a successful sign-in reply, saves the user and reports to onLogIn whether saveUser returned
 * true; error replies are ignored.
 */
package pl.wm.mobilneapi.network.callbacks;

import android.support.annotation.CallSuper;

import pl.wm.mobilneapi.network.callbacks.wrapers.MUser;

public abstract class MUserCallback<T extends MUser> extends MBaseCallback<T> {
	/**
	 * Overrides must call super, or the user is neither saved nor passed to onLogIn.
	 */
	@CallSuper
	@Override
	protected void onMSuccess(T body) {
		onLogIn(saveUser(body));
	}

	@Override
	public void onMError(String errorMessage) {
		//TODO handle errors
	}

	private boolean saveUser(MUser user) {
		return user.saveUser();
	}

	protected abstract void onLogIn(boolean saved);
}
