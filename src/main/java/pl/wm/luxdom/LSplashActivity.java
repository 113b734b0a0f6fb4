/*
 * Picks the activity the splash screen opens next: LActivity when a user is stored, otherwise the
 * login activity.
 */
package pl.wm.luxdom;

import android.app.Activity;

import pl.wm.coreguide.activities.SplashActivity;
import pl.wm.mobilneapi.data.user.UserPreferences;

public class LSplashActivity extends SplashActivity {
    @Override
    protected Class<? extends Activity> getActivityClass() {
        return UserPreferences.getInstance().hasUser() ? LActivity.class : LLaunchLoginActivity.class;
    }
}
