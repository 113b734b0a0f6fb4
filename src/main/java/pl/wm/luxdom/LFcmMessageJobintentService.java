/*
 * Queues intents as work for this JobIntentService through enqueueWork, always under the same job
 * id; onHandleWork receives each queued intent.
 */
package pl.wm.luxdom;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

public class LFcmMessageJobintentService extends JobIntentService {
    /**
     * JobIntentService needs the same job id for every enqueue to this service class.
     */
    private static final int JOB_ID = 42;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, LFcmMessageJobintentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

    }
}
