/*
 * Declares a login activity built on the shared base activity, with a callback interface that
 * receives a token string and a static start method taking a context and callback.
 */
package pl.wm.coreguide.modules.login;

import android.content.Context;

import pl.wm.coreguide.activities.SOBaseActivity;

public class SOLoginActivity extends SOBaseActivity {

    public interface LoginCallback {
        void onLogin(String token);
    }

    public static void start(final Context context, LoginCallback callback) {
    }
}
