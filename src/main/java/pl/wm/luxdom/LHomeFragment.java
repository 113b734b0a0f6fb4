/*
 * Builds the app's home screen on top of WMHomeFragment: an auto-scrolling slider and a footer of
 * menu icons, both filtered by the user's stored menus, plus four bottom buttons enabled by a
 * permission bitmask that open menus by id. A handler polls the server every 10 seconds for report
 * and task counts and shows them as badges. A connectivity receiver calls isOnline, which on API
 * 23+ without the write-settings grant offers to upload contacts and tasks saved offline.
 * sendOffline sends every queued item, and counters shared with the callbacks let tryShowAlert
 * report once, after both lists are done. setupViews registers the receiver and starts polling,
 * onDestroyView and onDestroy undo them, and onStart/onStop tie EventBus delivery of role changes
 * to setBottomButtons.
 */
package pl.wm.luxdom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.mikepenz.materialdrawer.util.KeyboardUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.modules.home.MenusPagerAdapter;
import pl.wm.coreguide.modules.home.WMHomeFragment;
import pl.wm.database.menus;
import pl.wm.luxdom.modules.contact.OfflineContact;
import pl.wm.luxdom.modules.tasking.adding.OfflineTask;
import pl.wm.luxdom.utils.AlertDialogManager;
import pl.wm.luxdom.utils.FragmentCreator;
import pl.wm.luxdom.utils.NetworkUtil;
import pl.wm.luxdom.utils.OfflinePreferences;
import pl.wm.luxdom.utils.ProgressDialogManager;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBadge;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.network.models.Badge;
import pl.wm.mobilneapi.network.models.RoleUsers;

public class LHomeFragment extends WMHomeFragment {

    /**
     * Built with the looper of the thread that constructs the fragment; runnable reposts itself
     * through it.
     */
    private Handler handler = new Handler();
    /**
     * Badge poll: each run requests the counts and schedules the next run 10000 ms later, so the
     * one handler.post in setupViews keeps it going until onDestroy removes it. Results are
     * handled by getBadgeCallback.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            MConnection.get().getBadge(getBadgeCallback());
            handler.postDelayed(this, 10000);
        }
    };

    /**
     * Offers the offline queue when a connection comes back. Registered while the view exists.
     */
    private NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver(new Runnable() {
        // Runs only for connectivity broadcasts that NetworkUtil reports as connected. The boolean
        // isOnline returns is dropped, so only its side effect, the offline prompt, matters here.
        @Override
        public void run() {
            isOnline();
        }
    });

    private LinearLayout newMainMenu;
    /**
     * True while an upload batch from sendOffline is in flight; tryShowAlert clears it once both
     * lists finish. isOnline and the network callback's onLosing/onLost also clear it.
     */
    private boolean isAccesing;
    private Button listTask;
    private Button listNotification;
    private Button addTask;
    private Button addNotification;
    private RelativeLayout rootLayout;

    /**
     * Filled by bind in the order icon1 to icon4. Each icon's tag must be a numeric permission
     * mask, read by setupViews and checkEnabled.
     */
    private List<ImageView> imageViewList = new ArrayList<>();

    /**
     * Role value that setBottomButtons compares case-insensitively, so "Owner" also matches.
     */
    public static final String OWNER = "owner";
    private TextView badgeTask;
    private RelativeLayout badgeTaskLayout;
    private TextView badgeReport;
    private RelativeLayout badgeReportLayout;
    /**
     * Static, so every instance shares it. writePermissionCode, onActivityResult and
     * onRequestPermissionsResult set it when the write-settings grant holds, and each setupViews
     * resets it to false. While it is false on API 23+, isOnline goes straight to the offline
     * prompt.
     */
    private static boolean canWrite = false;
    /**
     * Both are null until the first sendOffline batch; tryShowAlert does nothing while either is
     * null.
     */
    private Status contactsStatus;
    private Status tasksStatus;
    /**
     * Requests of the running batch still unanswered, and whether one of them failed.
     */
    private int contactsLeft;
    private int tasksLeft;
    private boolean contactsFailed;
    private boolean tasksFailed;
    /**
     * The network request isOnline makes, once while the view exists; onDestroyView releases it.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Stores title and subtitle in the argument bundle under these two keys; Bundle(2) only sizes
     * the map.
     */
    public static LHomeFragment newInstance(String title, String subtitle) {
        LHomeFragment fragment = new LHomeFragment();
        Bundle args = new Bundle(2);
        args.putString("WMHomeFragment.TITLE", title);
        args.putString("WMHomeFragment.SUBTITLE", subtitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bind(View view) {
        // Looks up this subclass's views after the superclass binds its own. setupViews and
        // setBottomButtons rely on these fields, and on the four icons added to imageViewList
        // here.
        super.bind(view);

        listTask = (Button) view.findViewById(R.id.list_task_layout);
        listNotification = (Button) view.findViewById(R.id.list_notification);
        addTask = (Button) view.findViewById(R.id.add_new_task);
        addNotification = (Button) view.findViewById(R.id.add_new_notification);
        newMainMenu = (LinearLayout) view.findViewById(R.id.new_main_menu);
        rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);

        imageViewList.add((ImageView) view.findViewById(R.id.icon1));
        imageViewList.add((ImageView) view.findViewById(R.id.icon2));
        imageViewList.add((ImageView) view.findViewById(R.id.icon3));
        imageViewList.add((ImageView) view.findViewById(R.id.icon4));

        badgeTask = (TextView) view.findViewById(R.id.task_badge);
        badgeTaskLayout = (RelativeLayout) view.findViewById(R.id.task_badge_layout);
        badgeReport = (TextView) view.findViewById(R.id.report_badge);
        badgeReportLayout = (RelativeLayout) view.findViewById(R.id.report_badge_layout);
    }

    @Override
    protected float getSliderScreenHeight() {
        // Fraction of the usable screen height (display minus status bar and toolbar) that
        // setupViews gives the slider.
        return 0.35f;
    }

    @Override
    public boolean isToolbarTransparent() {
        return false;
    }

    /**
     * Enables the icon only when every bit of its tag is set in the stored permission mask.
     * Example: tag 4 with permission 6 gives 4 & 6 = 4, so it is enabled; with permission 3 it
     * gives 0, so it is disabled. With no stored auth the enabled state is left as it was. A tag
     * that is not an integer makes Integer.valueOf throw NumberFormatException.
     */
    public void checkEnabled(ImageView imageView) {
        int idTag = Integer.valueOf(imageView.getTag().toString());
        MAuth.Auth mAuth = UserPreferences.getInstance().getAuth();
        if (mAuth != null) {
            int permission = UserPreferences.getInstance().getAuth().getPermission();
            imageView.setEnabled((idTag & permission) == idTag);
        }
    }

    @Override
    protected void setupViews() {
        // Cleared on every view setup, so the write-settings grant has to be recorded again, by
        // writePermissionCode or a result callback, before isOnline checks the network.
        canWrite = false;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroyView.
        getActivity().registerReceiver(networkChangeReceiver, filter);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(getActivity());
            }
        });

        setupAdapter();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Usable height excludes status bar and toolbar. Example: a 1920 px display with a 72 px
        // status bar and a 168 px toolbar gives 1680, and the slider gets (int)(1680 * 0.35) = 588
        // px.
        final float screenHeight = size.y - getStatusBarHeight()- getToolbarHeight();

        final ViewGroup.LayoutParams layoutParams = sliderMenuPager.getLayoutParams();
        layoutParams.height = (int) (screenHeight * getSliderScreenHeight());
        sliderMenuPager.setLayoutParams(layoutParams);

        // Same mask test as checkEnabled, applied to all four icons; setBottomButtons later
        // overrides icons 3 and 4 for owners.
        for (final ImageView imageView : imageViewList) {
            int idTag = Integer.valueOf(imageView.getTag().toString());
            MAuth.Auth mAuth = UserPreferences.getInstance().getAuth();
            if (mAuth != null) {
                int permission = UserPreferences.getInstance().getAuth().getPermission();
                imageView.setEnabled((idTag & permission) == idTag);
            }

        }

        // A new adapter is built on every setup from the permission-filtered getSliderMenu.
        // Auto-scroll every 4000 ms starts only with at least one page; with none the pager is
        // INVISIBLE, so it still keeps its space.
        sliderAdapter = new MenusPagerAdapter<>(getChildFragmentManager(), (BaseActivity) getActivity());
        sliderAdapter.setData(getSliderMenu());
        sliderMenuPager.setAdapter(sliderAdapter);
        if (sliderAdapter.getCount() > 0) {
            sliderMenuPager.setInterval(4000);
            sliderMenuPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
            sliderMenuPager.startAutoScroll();
            isAutoScrolling = true;
            sliderMenuPager.setVisibility(View.VISIBLE);
        } else {
            sliderMenuPager.setVisibility(View.INVISIBLE);
        }

        // The page indicator needs two or more pages; with one page or none it is GONE.
        if (sliderAdapter.getCount() > 1) {
            sliderIndicator.setViewPager(sliderMenuPager);
            sliderIndicator.setVisibility(View.VISIBLE);
        } else {
            sliderIndicator.setVisibility(View.GONE);
        }

        // index was saved by onPause. It is restored only if the new, possibly shorter, page list
        // still has that page.
        if (index < sliderAdapter.getCount()) {
            sliderMenuPager.setCurrentItem(index);
        }

        fillFooterLayout(getFooterMenu());
        // Runs after layout, so getHeight returns the measured height. The footer is then capped
        // at one item plus top and bottom margin; for example, a 48 dp item with 8 dp margins
        // gives a 64 dp cap. isAdded skips the resize if the fragment was detached before the post
        // ran.
        footerMenuLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    float maxFooterHeight = getResources().getDimension(R.dimen.home_footer_item_size) +
                            2 * getResources().getDimension(R.dimen.home_footer_item_margin);
                    ViewGroup.LayoutParams layoutParams = footerMenuLayout.getLayoutParams();
                    layoutParams.height = Math.min((int) maxFooterHeight, footerMenuLayout.getHeight());
                    footerMenuLayout.setLayoutParams(layoutParams);
                }
            }
        });

        // Gated by icon2's enabled state from the mask check. It opens menu 1236, the id
        // getSliderMenu ties to permission bit 2, and a denied tap shows the no-permission alert.
        listNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (newMainMenu.findViewById(R.id.icon2).isEnabled()) {
                        newMenuClick(1236);
                    } else {
                        AlertDialogManager.get().show(LHomeFragment.this.getContext(), getString(R.string.no_permission));

                    }
                }
            }
        });

        // Gated by icon1 and opens menu 1248, the id getSliderMenu ties to permission bit 1.
        addNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String role = UserPreferences.getInstance().getRole();
                if (getActivity() != null) {
                    if (newMainMenu.findViewById(R.id.icon1).isEnabled()) {
                        newMenuClick(1248);
                    } else {
                        AlertDialogManager.get().show(LHomeFragment.this.getContext(), getString(R.string.no_permission));
                    }
                }
            }
        });

        // Must follow the mask loop above, since for owners it re-enables icons 3 and 4 whatever
        // the permission.
        setBottomButtons();

        // Starts the badge poll at once; onDestroy removes it.
        handler.post(runnable);
    }

    /**
     * Rebuilds icons 3 and 4 and their buttons by role, and onEventMainThread also calls it, so
     * each call replaces the click listeners. Owners get always-enabled news and e-kartoteka
     * entries that open menus 1292 and 1290. Other roles, including a null role, get add-task and
     * task-list entries, enabled by the mask, that open 1247 and 1249.
     */
    private void setBottomButtons() {
        String role = UserPreferences.getInstance().getRole();
        if (role != null && role.equalsIgnoreCase(OWNER)) {
            ImageView imageView = (ImageView) newMainMenu.findViewById(R.id.icon3);
            imageView.setImageResource(R.drawable.ic_news);
            imageView.setEnabled(true);
            TextView text = (TextView) newMainMenu.findViewById(R.id.button3);
            text.setText(getString(R.string.news));
            addTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        ImageView imageView = (ImageView) newMainMenu.findViewById(R.id.icon3);
                        // The enabled flag is read when the button is tapped, not when the
                        // listener is set, so later mask or role changes apply without new
                        // listeners.
                        if (imageView.isEnabled()) {
                            newMenuClick(1292);
                        } else {
                            AlertDialogManager.get().show(LHomeFragment.this.getContext(), getString(R.string.no_permission));
                        }
                    }
                }
            });

            ImageView imageView1 = (ImageView) newMainMenu.findViewById(R.id.icon4);
            imageView1.setImageResource(R.drawable.ic_ekartoteka);
            imageView1.setEnabled(true);
            TextView text1 = (TextView) newMainMenu.findViewById(R.id.button4);
            text1.setText(getString(R.string.e_kartoteka));
            listTask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        if (newMainMenu.findViewById(R.id.icon4).isEnabled()) {
                            newMenuClick(1290);
                        } else {
                            AlertDialogManager.get().show(LHomeFragment.this.getContext(), getString(R.string.no_permission));
                        }
                    }
                }
            });
        } else {
            ImageView imageView = (ImageView) newMainMenu.findViewById(R.id.icon3);
            imageView.setImageResource(R.drawable.add_task);
            // Unlike the owner branch, enablement follows the mask. With no stored auth the icon
            // keeps the state it had, including true left by an earlier owner pass.
            checkEnabled(imageView);

            TextView text = (TextView) newMainMenu.findViewById(R.id.button3);
            text.setText(getString(R.string.add_task));

            addTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        if (newMainMenu.findViewById(R.id.icon3).isEnabled()) {
                            newMenuClick(1247);
                        } else {
                            AlertDialogManager.get().show(LHomeFragment.this.getContext(), getString(R.string.no_permission));

                        }
                    }
                }
            });
            ImageView imageView1 = (ImageView) newMainMenu.findViewById(R.id.icon4);
            imageView1.setImageResource(R.drawable.list_task);
            checkEnabled(imageView1);
            TextView text1 = (TextView) newMainMenu.findViewById(R.id.button4);
            text1.setText(getString(R.string.list_task));


            listTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        if (newMainMenu.findViewById(R.id.icon4).isEnabled()) {
                            newMenuClick(1249);
                        } else {
                            AlertDialogManager.get().show(LHomeFragment.this.getContext(), getString(R.string.no_permission));
                        }
                    }
                }
            });
        }
    }

    /**
     * Errors are ignored: the badges keep their last values until the next poll 10 s later.
     */
    private MBaseCallback<MBadge> getBadgeCallback() {
        return new MBaseCallback<MBadge>() {
            @Override
            public void onMError(String message) {

            }

            @Override
            protected void onMSuccess(MBadge mBadge) {
                List<Badge> badgeList = mBadge.getBadges();
                // Only the types showReportsList and showTasksList are used; any other type is
                // skipped. A count below 1 hides the badge, 1 to 9 shows the number, and anything
                // larger shows "9+" (12 gives "9+").
                for (Badge single : badgeList) {
                    int value = single.getValue();
                    String type = single.getType();
                    if (type.equals("showReportsList")) {
                        if (value < 1) {
                            badgeReportLayout.setVisibility(View.GONE);
                        } else {
                            badgeReportLayout.setVisibility(View.VISIBLE);
                            if (value > 9) {
                                badgeReport.setText("9+");
                            } else {
                                badgeReport.setText("" + value);
                            }
                        }
                    } else if (type.equals("showTasksList")) {
                        if (value < 1) {
                            badgeTaskLayout.setVisibility(View.GONE);
                        } else {
                            badgeTaskLayout.setVisibility(View.VISIBLE);
                            if (value > 9) {
                                badgeTask.setText("9+");
                            } else {
                                badgeTask.setText("" + value);
                            }

                        }
                    }
                }
            }
        };
    }

    /**
     * Replaces the footer's children with one equal-weight cell per menu. The height is reset to
     * WRAP_CONTENT first, so the post in setupViews measures the natural height before capping it.
     */
    private void fillFooterLayout(List<menus> list) {
        DisplayImageOptions imageOptions = SOImageConfiguration.memCache(R.color.transparent);

        footerMenuLayout.removeAllViews();
        ViewGroup.LayoutParams params = footerMenuLayout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        footerMenuLayout.setLayoutParams(params);

        for (menus single : list) {
            LinearLayout lay = new LinearLayout(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lay.setLayoutParams(lp);
            lay.setGravity(Gravity.CENTER);

            // Inflating with lay as root attaches the row and returns lay itself, so the row's
            // views are found through it. showFooterText is false here, which selects the
            // icon-only row.
            View child = getActivity().getLayoutInflater()
                    .inflate(showFooterText() ? R.layout.row_home_footer_item : R.layout.row_home_footer_icon_item, lay);

            View parent = child.findViewById(R.id.parent);
            // The menu id becomes the tag that onClick casts back to Long.
            parent.setTag(single.getId());
            parent.setOnClickListener(this);

            ImageView image = (ImageView) child.findViewById(R.id.image);
            if (showFooterIcon()) {
                // A menu without an image gets the theme button drawable as its background
                // instead.
                if (single.hasImage()) {
                    ImageLoader.getInstance().displayImage(single.getImageUrl(), image, imageOptions);
                } else {
                    image.setBackgroundResource(R.drawable.button_app_theme);
                }
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }

            if (showFooterText()) {
                TextView title = (TextView) child.findViewById(R.id.title);
                title.setText(single.getName());
            }

            footerMenuLayout.addView(lay);
        }
    }

    /**
     * On API 23+ without canWrite, connectivity is not checked at all: queued offline items are
     * offered and true is returned. Below API 21 the result is always true. Otherwise the result
     * comes from the active network info, and the network callback, requested once while the
     * view exists, only clears isAccesing.
     */
    public boolean isOnline() {
        // Starts true, so any branch that never reaches the network check reports online.
        boolean online = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canWrite) {
            // The only call of checkOfflineContent, so the offline prompt appears only on API 23+
            // while canWrite is false.
            checkOfflineContent();
        } else {
            final ConnectivityManager cm =
                    (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            isAccesing = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NetworkRequest.Builder request = new NetworkRequest.Builder();
                request.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                request.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                // Requested once: networkCallback stays set until onDestroyView unregisters and
                // clears it. The request asks for a cellular or Wi-Fi network with internet
                // capability.
                if (cm != null && networkCallback == null) {
                    networkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                        }

                        @Override
                        public void onLosing(Network network, int maxMsToLive) {
                            isAccesing = false;
                            super.onLosing(network, maxMsToLive);
                        }

                        @Override
                        public void onLost(Network network) {
                            isAccesing = false;
                            super.onLost(network);
                        }
                    };
                    cm.requestNetwork(request.build(), networkCallback);
                }
                if (cm == null || cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
                    online = false;
                }
            }
        }
        return online;
    }

    /**
     * Static, so an Activity can call it without the fragment. On API 23+ it records an existing
     * grant in canWrite, or else opens the system write-settings screen for this package with
     * request code 3482, which onActivityResult checks. Below API 23 it does nothing.
     */
    public static void writePermissionCode(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permission = Settings.System.canWrite(context);
            if (permission) {
                canWrite = true;
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, 3482);
            }
        }
    }


    private void checkOfflineContent() {
        // Skips while AlertDialogManager reports a dialog showing, so repeated connectivity
        // broadcasts do not stack prompts. It reads both queues and prompts only when at least one
        // is non-empty; the listener passed to the prompt calls sendOffline.
        if (!AlertDialogManager.get().isShowing()) {
            OfflinePreferences preferences = OfflinePreferences.getInstance();
            ArrayList<OfflineContact> listContact = preferences.getOfflineContacts();
            ArrayList<OfflineTask> listTask = preferences.getOfflineTasks();
            if (!listContact.isEmpty() || !listTask.isEmpty()) {
                AlertDialogManager.get().showPosNeg(getContext(), "Masz zapisane zadania/zgłoszenia w trybie offline. Czy chcesz je wysłać teraz?",
                        "Wyślij", "Przypomnij później", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendOffline();
                            }
                        });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The grant is re-read from Settings.System.canWrite rather than taken from
            // resultCode.
            if (requestCode == 3482 && Settings.System.canWrite(getContext())) {

                Log.d("TAG", "MainActivity.CODE_WRITE_SETTINGS_PERMISSION success");
                canWrite = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Shares request code 3482 with writePermissionCode; only the first grant result is
        // checked.
        if (requestCode == 3482 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            canWrite = true;
        }
    }


    /**
     * Uploads every queued contact and task at once, without waiting for earlier requests to
     * finish. isAccesing blocks a second batch while one is running. Each sent item leaves its
     * queue and each failed one stays; the callback that answers last in a list records its final
     * Status, a success only when no request of the list failed.
     */
    private void sendOffline() {
        // Without this guard, a second prompt during a batch would upload the same queued items
        // again.
        if (!isAccesing) {
            OfflinePreferences preferences = OfflinePreferences.getInstance();
            ArrayList<OfflineContact> listContact = preferences.getOfflineContacts();
            if (!listContact.isEmpty()) {
                final int size = listContact.size();

                for (int i = 0; i < listContact.size(); i++) {
                    // The list's batch state is set once, before its first request is sent, so
                    // every callback counts down from the full size.
                    if (i == 0) {
                        isAccesing = true;
                        contactsStatus = new Status(false, false);
                        contactsLeft = size;
                        contactsFailed = false;
                    }
                    OfflineContact contact = listContact.get(i);
                    // Taken before getImages fills the contact's files, so it equals the stored
                    // entry.
                    final String json = FragmentCreator.getJsonFromObject(contact);
                    // Shown once per item and dismissed when a list's last callback arrives.
                    ProgressDialogManager.get().show(getContext());
                    MConnection.get().sendReport(
                            contact.getShareId(),
                            contact.getFlatId(),
                            contact.getCategoryId(),
                            contact.getContent(),
                            contact.getPhone(),
                            contact.getImages(),
                            new MBaseCallback<MBase>() {
                                @Override
                                public void onMError(String message) {
                                    // A contact that failed stays queued, so it can be offered
                                    // again later.
                                    contactsFailed = true;
                                    // Example: for three contacts where the second fails,
                                    // contactsLeft goes 3, 2, 1, 0 and contactsFailed is true.
                                    // Whichever callback reaches 0 records Status(true, false),
                                    // and only the two sent contacts are removed from the queue.
                                    if (--contactsLeft == 0) {
                                        contactsStatus = new Status(true, false);
                                        ProgressDialogManager.get().dismiss();
                                        tryShowAlert();
                                    }
                                }

                                @Override
                                protected void onMSuccess(MBase mBase) {
                                    // Only the sent contact leaves the queue.
                                    OfflinePreferences.getInstance().removeOfflineContact(json);
                                    if (--contactsLeft == 0) {
                                        contactsStatus = new Status(true, !contactsFailed);
                                        ProgressDialogManager.get().dismiss();
                                        tryShowAlert();
                                    }
                                }
                            }
                    );
                }
            } else {
                // An empty list counts as finished and successful, so the other list alone decides
                // the message.
                contactsStatus = new Status(true, true);
            }
            ArrayList<OfflineTask> taskList = preferences.getOfflineTasks();
            if (!taskList.isEmpty()) {
                final int size = taskList.size();

                for (int i = 0; i < taskList.size(); i++) {
                    if (i == 0) {
                        isAccesing = true;
                        tasksStatus = new Status(false, false);
                        tasksLeft = size;
                        tasksFailed = false;
                    }
                    OfflineTask task = taskList.get(i);
                    // Serialized before sending, and used as the key that removes this task from
                    // the queue on success.
                    final String json = FragmentCreator.getJsonFromObject(task);
                    ProgressDialogManager.get().show(getContext());
                    MConnection.get().sendTask(
                            task.getShareId(),
                            task.getContractorId(),
                            task.getFlatId(),
                            task.getTitle(),
                            task.getContent(),
                            task.getDate(),
                            task.getImages(),
                            new MBaseCallback<MBase>() {
                                @Override
                                public void onMError(String message) {
                                    // As for contacts, a task that failed stays queued.
                                    tasksFailed = true;
                                    if (--tasksLeft == 0) {
                                        tasksStatus = new Status(true, false);
                                        ProgressDialogManager.get().dismiss();
                                        tryShowAlert();
                                    }
                                }

                                @Override
                                protected void onMSuccess(MBase mBase) {
                                    OfflinePreferences.getInstance().removeOfflineTask(json);
                                    if (--tasksLeft == 0) {
                                        tasksStatus = new Status(true, !tasksFailed);
                                        ProgressDialogManager.get().dismiss();
                                        tryShowAlert();
                                    }
                                }
                            }
                    );
                }
            } else {
                tasksStatus = new Status(true, true);
            }
        }
    }

    /**
     * Shows one message only after both lists are finished (isFinished), and only then lets
     * sendOffline start another batch. The message reports success only when both lists
     * succeeded. A null status means that list was never started, so nothing is shown.
     */
    private void tryShowAlert() {
        if (contactsStatus != null && tasksStatus != null) {
            if (contactsStatus.isFinished() && tasksStatus.isFinished()) {
                isAccesing = false;
                if (contactsStatus.isSuccess() && tasksStatus.isSuccess()) {
                    AlertDialogManager.get().show(getContext(), "Synchronizacja przebiegła pomyślnie");
                } else {
                    AlertDialogManager.get().show(getContext(), "Synchronizacja nie przebiegła pomyślnie");
                }
            }

        }
    }


    @Override
    protected boolean showFooterIcon() {
        return true;
    }

    /**
     * Icons only, no titles, so fillFooterLayout uses row_home_footer_icon_item and never sets a
     * title.
     */
    @Override
    protected boolean showFooterText() {
        return false;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-scroll and saves the current page, which setupViews restores when the view is
        // rebuilt.
        sliderMenuPager.stopAutoScroll();
        isAutoScrolling = false;
        index = sliderMenuPager.getCurrentItem();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in setupViews.
        getActivity().unregisterReceiver(networkChangeReceiver);
        if (networkCallback != null) {
            ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            // Cleared so that an isOnline call after the view is rebuilt requests a new callback.
            networkCallback = null;
        }
        // Removes the pages and resets the pager's adapter before the superclass tears down the
        // view.
        sliderMenuPager.removeAllViews();
        sliderAdapter.removePages();
        sliderMenuPager.setAdapter(null);
        sliderMenuPager.setAdapter(sliderAdapter);
        super.onDestroyView();
    }

    @Override
    protected List<menus> getSliderMenu() {
        // Each of these four menu ids is kept only if its permission bit is set: 1248 needs bit 1,
        // 1236 bit 2, 1247 bit 4 and 1249 bit 8. Example: permission 5 (binary 0101) keeps 1248
        // and 1247 and drops 1236 and 1249. Other ids are never removed.
        int okres_wypowiedzenia = 1248;
        int zgolszenia = 1236;
        int dodaj_task = 1247;
        int list_task_int = 1249;

        List<menus> menusList = UserPreferences.getInstance().getAuthMenus(super.getSliderMenu());
        List<menus> menusForDelate = new ArrayList<>();
        MAuth.Auth mAuth = UserPreferences.getInstance().getAuth();
        // With no stored auth (just logged out) nothing is filtered, as in getAuthMenus.
        if (mAuth == null) return menusList;
        // Menus whose permission bit is missing are hidden from the slider
        for (menus single : menusList) {
            int permission = UserPreferences.getInstance().getAuth().getPermission();

            if (single.getId() == okres_wypowiedzenia && (permission & 1) != 1) {
                menusForDelate.add(single);
            }
            if (single.getId() == zgolszenia && (permission & 2) != 2) {
                menusForDelate.add(single);
            }
            if (single.getId() == dodaj_task && (permission & 4) != 4) {
                menusForDelate.add(single);
            }
            if (single.getId() == list_task_int && (permission & 8) != 8) {
                menusForDelate.add(single);
            }
        }
        // Removals are collected during the loop and applied afterwards, since removing inside the
        // for-each loop could throw ConcurrentModificationException.
        menusList.removeAll(menusForDelate);
        return menusList;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_wm_start;
    }

    @Override
    protected List<menus> getMainMenu() {
        // No main-grid entries; the slider, footer and bottom buttons carry the menus.
        return new ArrayList<>();
    }

    @Override
    protected List<menus> getFooterMenu() {
        // Footer menus go through the same getAuthMenus filter as the slider, but not the bit
        // checks of getSliderMenu.
        return UserPreferences.getInstance().getAuthMenus(super.getFooterMenu());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts a grid position to an adapter index by skipping header cells, which fill whole
        // rows. Example: one header in a 3-column grid makes position 5 index 2. Header taps give
        // a negative index and are ignored.
        int i = position - mainMenuList.getHeaderViewCount() * mainMenuList.getNumColumns();
        if (getActivity() != null && i >= 0) {
            if (!(getActivity() instanceof BaseActivity)) {
                Log.e("WMHomeFragment", String.format("%s must implement BaseActivity", getActivity().getClass().getSimpleName()));
            } else {
                ((BaseActivity) getActivity()).clickMain(listAdapter.getItem(i));
            }
        }
    }

    public void newMenuClick(long id) {
        // Unknown ids are ignored; here the activity is cast to BaseActivity without the
        // instanceof test onItemClick makes.
        menus menu = CustomMObjects.getMenu(id);
        if (menu != null && getActivity() != null) {
            ((BaseActivity) getActivity()).onMenuClicked(menu);
        }
    }

    @Override
    public void onClick(View v) {
        // Footer cells carry their menu id as a Long tag, set in fillFooterLayout.
        menus menu = CustomMObjects.getMenu((Long) v.getTag());
        if (menu != null && getActivity() != null) {
            ((BaseActivity) getActivity()).onMenuClicked(menu);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the badge poll; removeCallbacks drops every pending post of runnable.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus delivers RoleUsers to onEventMainThread only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread when a RoleUsers event is posted and rebuilds the role-dependent
     * buttons; the event's contents are not read.
     */
    public void onEventMainThread(RoleUsers roleUsers) {
        setBottomButtons();
    }

    /**
     * Broadcast receiver that runs a given action when a connectivity broadcast reports a
     * connection.
     */
    public static class NetworkChangeReceiver extends BroadcastReceiver {

        private Runnable runnable;

        /**
         * Leaves runnable null, so onReceive then does nothing.
         */
        public NetworkChangeReceiver() {

        }

        public NetworkChangeReceiver(Runnable runnable) {
            this.runnable = runnable;

        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            int status = NetworkUtil.getConnectivityStatus(context);

            // The status is computed for every broadcast, but only a connectivity broadcast with a
            // connected status runs the action.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (status != NetworkUtil.TYPE_NOT_CONNECTED) {
                    if (runnable != null) runnable.run();
                }
            }
        }
    }

    /**
     * finished: the list has finished sending; success is only meaningful once finished is true.
     */
    public class Status {
        private boolean finished;
        private boolean success;

        /**
         * sendOffline uses three states: (false, false) while a list is sending, (true, false)
         * when any item failed, and (true, true) when every item, or an empty list, succeeded.
         */
        public Status(boolean finished, boolean success) {
            this.finished = finished;
            this.success = success;
        }

        public boolean isFinished() {
            return finished;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
