/*
 * Response wrapper carrying the User returned by a login response.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import pl.wm.mobilneapi.data.user.User;
import pl.wm.mobilneapi.data.user.UserPreferences;

public class MUser extends MBase {

	public User user;

	/**
	 * Stores the user through UserPreferences (login, role, auth) only when a token is present;
	 * without a token it returns false and saves nothing.
	 */
	public boolean saveUser() {

		if (user.token == null) {
			return false;
		}

		UserPreferences.getInstance().login(user).setRole(user.role).setAuth(user);
		return true;
	}

}
