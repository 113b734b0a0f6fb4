package pl.wm.coreguide.modules.push;

import android.os.Bundle;

import pl.wm.coreguide.R;
import pl.wm.mobilneapi.network.fcm.FCMMessage;
import pl.wm.mobilneapi.network.fcm.FCMReceiverActivity;

/**
 * Shows a notification-only push. CoreFirebaseMessagingService passes just the body text under
 * FCMMessage.TAG; it is turned into a message titled with the app name before
 * FCMReceiverActivity reads it.
 */
public class FCMActivity extends FCMReceiverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        Object body = extras != null ? extras.get(FCMMessage.TAG) : null;
        if (body instanceof String) {
            getIntent().putExtra(FCMMessage.TAG, new BodyMessage(getString(R.string.app_name), (String) body));
        }
        super.onCreate(savedInstanceState);
    }

    private static class BodyMessage extends FCMMessage {

        BodyMessage(String title, String body) {
            this.title = title;
            this.message = body;
        }
    }
}
