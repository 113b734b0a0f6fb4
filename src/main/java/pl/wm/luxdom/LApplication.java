/*
 * Application-wide startup: runs the base setup, initialises offline preferences, turns on
 * Crashlytics only when the resource flag allows it, initialises Firebase and then registers the
 * push token with the backend along with the push-enabled flag and chosen categories. It also
 * holds one task-list listener and one contact-list listener that refreshLists notifies.
 */
package pl.wm.luxdom;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;

import pl.wm.coreguide.SOApplication;
import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.luxdom.modules.contact.ContactPushInterface;
import pl.wm.luxdom.modules.tasking.TaskPushInterface;
import pl.wm.luxdom.utils.OfflinePreferences;
import pl.wm.mobilneapi.network.MConnection;

public class LApplication extends SOApplication {

    private ContactPushInterface contactPushInterface;
    private TaskPushInterface taskPushInterface;

    @Override
    public void onCreate() {
        super.onCreate();
        OfflinePreferences.initInstance(getApplicationContext());
        if(getResources().getBoolean(R.bool.crashlytics_enabled)) {
            CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
            Fabric.with(this, new Crashlytics.Builder().core(core).build(), new Crashlytics());
        }

        // Firebase is initialised before FirebaseInstanceId is read on the next statement.
        FirebaseApp.initializeApp(this);

        MConnection.get().registerGCM(FirebaseInstanceId.getInstance().getToken(),
                SODeviceSettings.getInstance().isPushEnable(), SODeviceSettings.getInstance().getCategories());
    }

    /**
     * Holds one listener at a time; a later call replaces the earlier one, and null removes it.
     */
    public void setContactPushInterface(ContactPushInterface contactPushInterface) {
        this.contactPushInterface = contactPushInterface;
    }

    public void setTaskPushInterface(TaskPushInterface taskPushInterface) {
        this.taskPushInterface = taskPushInterface;
    }

    @Override
    public Class<?> getClassToIntent() {
        return LActivity.class;
    }

    @Override
    public void refreshLists() {
        // A null listener is skipped. The task list is refreshed before the contact list.
        if (taskPushInterface != null) taskPushInterface.refrehTaskList();
        if (contactPushInterface != null) contactPushInterface.refreshContactList();
    }
}
