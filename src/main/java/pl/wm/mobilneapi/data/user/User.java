/*
 * Auth data extended with the session token that UserPreferences.login persists.
 */
package pl.wm.mobilneapi.data.user;

import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;

public class User extends MAuth.Auth {
    public String token;
}
