/*
 * Splash screen that shows its layout for a fixed delay, then opens the main activity with a fade
 * and finishes. The static wasShown flag is set on launch, so any later creation in the same
 * process skips the layout and forwards immediately without a fade.
 */
package pl.wm.coreguide.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import pl.wm.coreguide.R;

public class SplashActivity extends AppCompatActivity {

    private static final long DELAY = 2000;
    /**
     * Static, so it outlives this activity and stays set for the process lifetime.
     */
    protected static boolean wasShown = false;
    /**
     * Created on the main thread, so the delayed runnable runs there.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            launchIntent(getActivityClass(), true);
        }
    };

    protected Class<? extends Activity> getActivityClass() {
        return MainActivity.class;
    }

    protected long getDelay() {
        return DELAY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (wasShown) {
            launchIntent(getActivityClass(), false);
        } else {
            setContentView(R.layout.activity_splash);
            handler.postDelayed(runnable, getDelay());
        }

    }

    /**
     * Sets wasShown and finishes, so the splash leaves the back stack and is not shown again in
     * this process.
     */
    private void launchIntent(Class intentClass, boolean fadeIn) {
        Intent intent = new Intent(this, intentClass);
        startActivity(intent);
        if (fadeIn)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        wasShown = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash destroyed before the delay ends (e.g. recreated on rotation) must not launch;
        // the new one posts its own.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onBackPressed() {
        // Back skips the remaining delay and opens the next screen, instead of leaving the app.
        handler.removeCallbacks(runnable);
        launchIntent(getActivityClass(), true);
    }
}
