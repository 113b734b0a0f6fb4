/*
 * Base activity that replaces the default window animation with a fast fade both when it starts
 * another activity and when it finishes.
 */
package pl.wm.luxdom.modules.gallery;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import pl.wm.luxdom.R;

public abstract class FadeActivity extends AppCompatActivity {

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition only takes effect when called right after the start or finish
        // call, so each override calls the superclass first.
        overridePendingTransition(R.anim.faster_fade_in, R.anim.faster_fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.faster_fade_in, R.anim.faster_fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.faster_fade_in, R.anim.faster_fade_out);
    }
}
