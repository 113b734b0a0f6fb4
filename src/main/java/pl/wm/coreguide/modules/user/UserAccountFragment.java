/*
 * Shows the user's account page as HTML in a WebView, behind a PIN check. The downloaded HTML is
 * kept in static fields shared by all instances and is reused for 15 minutes, so a fresh copy is
 * shown straight away without asking for the PIN again. When there is no fresh copy, setupViews
 * runs PinValidator first, and only a successful check triggers the network request. The callback
 * then stores the HTML or the error text in htmlContent and calls refresh, and the base web
 * fragment reads the view and content through the webView() and content() hooks. logout clears the
 * shared copy so the next user must fetch their own.
 */
package pl.wm.coreguide.modules.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.concurrent.TimeUnit;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.interfaces.DrawerFragmentInterface;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.pin.PinValidator;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MUserExtra;
import pl.wm.mobilneapi.ui.controllers.web.AbstractWebFragment;

public class UserAccountFragment extends AbstractWebFragment implements DrawerFragmentInterface {

    public static final String TITLE = "UserAccountFragment.TITLE";
    public static final String TAG = "UserAccountFragment";
    public static final String SUBTITLE = "UserAccountFragment.SUBTITLE";

    private WebView webView;
    private RelativeLayout progressLayout;

    private String htmlContent;

    private String title;
    private String subtitle;

    /**
     * Static, so the last response outlives this fragment and is shared by every new instance
     * until logout or expiry.
     */
    private static String lastResponseContent;
    /**
     * Time of the last successful download in milliseconds since the epoch; 0 after logout.
     */
    private static long lastDownloadedMs;

    /**
     * 15 minutes, that is 900,000 ms.
     */
    private static final long RESPONSE_LIFETIME = TimeUnit.MINUTES.toMillis(15);

    public static UserAccountFragment newInstance(String title, String subtitle) {
        UserAccountFragment result = new UserAccountFragment();
        Bundle args = new Bundle(2);
        args.putString(UserAccountFragment.TITLE, title);
        args.putString(UserAccountFragment.SUBTITLE, subtitle);
        result.setArguments(args);
        return result;
    }

    /* ********************************************************************************************* *
     *                                                                                         LIFE *
     * ********************************************************************************************* */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so title and subtitle are already set when the base class's
        // onCreate runs.
        if (getArguments() != null) {
            title = getArguments().getString(UserAccountFragment.TITLE, null);
            subtitle = getArguments().getString(UserAccountFragment.SUBTITLE, null);
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_account, container, false);
        bindViews(view);
        setupViews();
        return view;
    }

    protected void bindViews(View rootView) {
        webView = (WebView) rootView.findViewById(R.id.webView);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
    }

    protected void setupViews() {
        // A fresh cached page skips both the PIN prompt and the network; otherwise the PIN must be
        // confirmed first, and a failed check leaves the page without a request.
        if (isDownloaded()) {
            loadLastResponse();
        } else {
            PinValidator.validate(getActivity(), new PinValidator.ValidationListener() {
                @Override
                public void onPinValidated(boolean success) {
                    if (success) {
                        requestData();
                    }
                }
            });
        }
    }

    /* ********************************************************************************************* *
     *                                                                                          API *
     * ********************************************************************************************* */

    private MBaseCallback<MUserExtra> getCallback() {
        return new MBaseCallback<MUserExtra>() {
            @Override
            protected void onMSuccess(MUserExtra mUserExtra) {
                showProgress(false);
                // The timestamp is set only on success, so an error never resets the freshness
                // window.
                lastDownloadedMs = System.currentTimeMillis();
                // Assigned to both fields at once: htmlContent for this screen,
                // lastResponseContent for later instances.
                htmlContent = lastResponseContent = mUserExtra.responseHtml;
                refresh();
            }

            @Override
            public void onMError(String message) {
                showProgress(false);
                // The error message itself becomes the displayed content, and it is not cached, so
                // the next visit tries again.
                htmlContent = message;
                refresh();
            }
        };
    }

    /* ********************************************************************************************* *
     *                                                                                   PRIVATE API *
     * ********************************************************************************************* */

    private void requestData() {
        // Shown before the call and hidden in both callback branches, success and error.
        showProgress(true);
        MConnection.get().getAccount(getCallback());
    }

    private static boolean isDownloaded() {
        // Needs both a stored page and a timestamp within the lifetime; after logout the content
        // is null, so this is false regardless of time.
        return lastResponseContent != null && isResponseFresh();
    }

    private static boolean isResponseFresh() {
        // Example: downloaded at 1,000,000 ms, the page counts as fresh while the current time is
        // below 1,900,000 ms, and is fetched again afterwards.
        return lastDownloadedMs + RESPONSE_LIFETIME > System.currentTimeMillis();
    }

    private void loadLastResponse() {
        htmlContent = lastResponseContent;
        refresh();
    }

    private void showProgress(boolean show) {
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /* ********************************************************************************************* *
     *                                                                                    OVERRIDES  *
     * ********************************************************************************************* */

    @Override
    protected WebView webView() {
        return webView;
    }

    @Override
    protected String content() {
        return htmlContent;
    }

    /* ********************************************************************************************* *
     *                                                                               INTERFACE       *
     * ********************************************************************************************* */

    @Override
    public void onBackOnScreen() {
        // Title and toolbar mode are set again on each return, since another screen may have
        // changed them meanwhile.
        setToolbarTitle(getTitle(), getSubtitle());
        displayToolbarMode();
    }

    @Override
    public void displayToolbarMode() {
        // Pushes this screen's mode, X, to the shared DrawerManager.
        DrawerManager.getInstance().displayToolbarMode(getToolbarMode());
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.X;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void setToolbarTitle(String title, String subtitle) {
        // Assumes the fragment's context is an AppCompatActivity; with no support action bar
        // nothing is changed.
        ActionBar ab = ((AppCompatActivity) getContext()).getSupportActionBar();
        if (ab != null) {
            // A null title or subtitle clears the bar text; otherwise it is styled through
            // SOHelper.actionBarText, with different last flags for title and subtitle.
            if (title == null) {
                ab.setTitle(null);
            } else {
                ab.setTitle(SOHelper.actionBarText(getContext(), title, false, true));
            }

            if (subtitle == null) {
                ab.setSubtitle(null);
            } else {
                ab.setSubtitle(SOHelper.actionBarText(getContext(), subtitle, false, false));
            }
        }
    }

    @Override
    public void registerBackPressListener() {
        // Registers only when the host is a BaseActivity; under any other host, back presses are
        // not routed here.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.registerBackPressListener(this);
        }
    }

    @Override
    public void unregisterBackPressListener() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.unregisterBackPressListener(this);
        }
    }

    /* ********************************************************************************************* *
     *                                                                                      STATIC   *
     * ********************************************************************************************* */

    public static void logout() {
        // Zeroing the timestamp as well makes the cache stale even if content were set again
        // without a download.
        lastResponseContent = null;
        lastDownloadedMs = 0;
    }
}
