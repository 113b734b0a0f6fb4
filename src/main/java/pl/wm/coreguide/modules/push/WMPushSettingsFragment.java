/*
 * Title and subtitle travel in the fragment's arguments from newInstance to onCreate, where they
 * become the toolbar texts. onCreateView depends on a fixed order: bind must fill the view fields
 * before setupViews reads them. setupViews sets every switch's current state before attaching its
 * listener, so building the screen never writes settings or sends anything. After that, each user
 * change writes one value to the shared SODeviceSettings and then calls registerPush, which reads
 * the settings back and sends them with the current FCM token.
 */
package pl.wm.coreguide.modules.push;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.firebase.iid.FirebaseInstanceId;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.database.push_category;
import pl.wm.mobilneapi.network.MConnection;

/**
 * Push settings: notifications on or off, and one switch per push category of the content
 * database. Every change is stored in SODeviceSettings and the device is registered again with
 * the new settings. onCreateView calls bind and then setupViews, which subclasses extend.
 */
public class WMPushSettingsFragment extends SODrawerBaseFragment {

    private static final String TITLE = "WMPushSettingsFragment.TITLE";
    private static final String SUBTITLE = "WMPushSettingsFragment.SUBTITLE";

    /**
     * Protected so subclasses can read or replace them; null when the arguments lack a key.
     */
    protected String title;
    protected String subtitle;

    private CompoundButton pushEnable;
    private LinearLayout categoriesLayout;

    public static WMPushSettingsFragment newInstance(String title, String subtitle) {
        WMPushSettingsFragment result = new WMPushSettingsFragment();
        Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives null, which the base class turns into an empty toolbar line.
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_settings, container, false);
        bind(view);
        setupViews();
        return view;
    }

    /**
     * Public so subclasses can extend it to find their own views; it must run before setupViews,
     * which uses these fields.
     */
    public void bind(View view) {
        pushEnable = (CompoundButton) view.findViewById(R.id.push_enable);
        categoriesLayout = (LinearLayout) view.findViewById(R.id.push_categories);
    }

    public void setupViews() {
        final SODeviceSettings settings = SODeviceSettings.getInstance();

        // Set before the listener is attached, so showing the stored state does not trigger
        // registerPush.
        pushEnable.setChecked(settings.isPushEnable());
        pushEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setPushEnable(isChecked);
                // Categories only matter while pushes are on.
                for (int i = 0; i < categoriesLayout.getChildCount(); i++) {
                    categoriesLayout.getChildAt(i).setEnabled(isChecked);
                }
                // Runs after the settings write above, so the request carries the new value.
                registerPush();
            }
        });

        // One box per category, added on each onCreateView into the freshly inflated layout, so
        // boxes are not duplicated.
        for (final push_category category : CustomMObjects.getPushCategories()) {
            CheckBox box = new CheckBox(getContext());
            box.setText(category.getName());
            // Checked before its listener exists, for the same reason as the master switch.
            box.setChecked(settings.isPushCategoryEnabled(category.getId()));
            // Starts disabled when pushes are off, matching what the master switch does on later
            // changes.
            box.setEnabled(settings.isPushEnable());
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The final loop variable ties each listener to its own category id.
                    settings.setPushCategoryEnabled(category.getId(), isChecked);
                    registerPush();
                }
            });
            categoriesLayout.addView(box);
        }
    }

    /**
     * Sends the current settings with the FCM token, as the application does at start. Without a
     * token nothing is sent.
     */
    protected void registerPush() {
        // Read here rather than passed in, so every send uses the settings as stored at that
        // moment.
        SODeviceSettings settings = SODeviceSettings.getInstance();
        MConnection.get().registerGCM(FirebaseInstanceId.getInstance().getToken(),
                settings.isPushEnable(), settings.getCategories());
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        // Shows the arrow in the toolbar instead of the drawer icon.
        return DrawerManager.ToolbarMode.ARROW;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }
}
