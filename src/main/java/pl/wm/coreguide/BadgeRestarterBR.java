/*
 * Starts BadgeService whenever any broadcast reaches this receiver, without checking the intent's
 * action or extras.
 */
package pl.wm.coreguide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BadgeRestarterBR extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, BadgeService.class));
    }
}
