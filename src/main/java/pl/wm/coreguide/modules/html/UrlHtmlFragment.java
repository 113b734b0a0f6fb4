/*
 * Downloads HTML from a URL and shows it in a WebView, with the work split between this fragment
 * and the AbstractWebFragment base, which reads the view through webView() and the HTML through
 * content(). newInstance stores the title and URL in the arguments, and onCreate reads them back.
 * onCreateView inflates the layout, binds the WebView and calls request(), whose callback stores
 * the downloaded HTML and calls refresh(). While the fragment is started it is registered as a
 * back-press listener with a BaseActivity host, and URLs passed to onClickedStreamUrl open in a
 * Custom Tab.
 */
package pl.wm.coreguide.modules.html;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.helper.SOAlerManager;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.interfaces.DrawerFragmentInterface;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MHtml;
import pl.wm.mobilneapi.ui.controllers.web.AbstractWebFragment;

public class UrlHtmlFragment extends AbstractWebFragment implements DrawerFragmentInterface {
    public static final String TAG = "UrlHtmlFragment";
    private static final String TITLE = "UrlHtmlFragment.TITLE";
    private static final String URL = "UrlHtmlFragment.URL";

    private WebView webView;
    private String title;
    private String url;
    private String content;

    /**
     * The title and URL travel in the arguments Bundle rather than through fields, so they are
     * still there when the system recreates the fragment; onCreate reads them back under the same
     * keys.
     */
    public static UrlHtmlFragment newInstance(String title, String url) {
        final UrlHtmlFragment result = new UrlHtmlFragment();
        final Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        args.putString(URL, url);
        result.setArguments(args);
        return result;
    }

    /**
     * A progress alert is shown before the download starts. Success and error both hide it. On
     * error, content keeps its previous value, which is the empty string set in onCreate.
     */
    protected void request() {
        SOAlerManager.get().showAlertSynchronize(getContext(), "Pobieranie", "Proszę czekać…");
        MConnection.get().getHtml(url, new MBaseCallback<MHtml>() {
            @Override
            public void onMSuccess(MHtml mHtml) {
                SOAlerManager.get().hide();
                // The downloaded HTML replaces content, and refresh() follows so the new value is
                // picked up through content().
                content = mHtml.getHtml();
                UrlHtmlFragment.this.refresh();
            }

            @Override
            public void onMError(String message) {
                SOAlerManager.get().hide();
            }

            @Override
            protected void onInvalidToken() {
                Toast.makeText(UrlHtmlFragment.this.getContext(), "Zaloguj się", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackOnScreen() {
        // When the fragment comes back to the top, the toolbar title and mode are applied again,
        // because another screen may have changed them in the meantime.
        setToolbarTitle(getTitle(), getSubtitle());
        displayToolbarMode();
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.X;
    }

    @Override
    public void displayToolbarMode() {
        DrawerManager.getInstance().displayToolbarMode(getToolbarMode());
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        // This returns an empty string, not null, so setToolbarTitle formats it through
        // actionBarText instead of clearing the subtitle.
        return "";
    }

    @Override
    public void setToolbarTitle(String title, String subtitle) {
        // The host context is cast to AppCompatActivity, so any other host throws
        // ClassCastException here. A missing action bar is skipped.
        ActionBar ab = ((AppCompatActivity) getContext()).getSupportActionBar();
        if (ab != null) {
            // A null title or subtitle clears that line. Any other value is formatted by
            // SOHelper.actionBarText, with the last flag set to true for the title and false for
            // the subtitle.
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
        // Only BaseActivity hosts take the listener; with any other host the call does nothing.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, title and url stay null.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            url = getArguments().getString(URL, null);
        }
        // content is reset to empty before super.onCreate, so it holds a defined value until a
        // download succeeds.
        content = "";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_wm_page, container, false);
        // bind must run before request, so webView() returns the inflated view by the time the
        // callback refreshes.
        bind(view);
        // The download runs on every onCreateView, so each time the view is recreated the page is
        // fetched again.
        request();
        return view;
    }

    private void bind(View view) {
        webView = (WebView) view.findViewById(R.id.webView);
    }

    @Override
    protected WebView webView() {
        return webView;
    }

    @Override
    protected String content() {
        return content;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits back-press handling to the
        // time the fragment is started.
        registerBackPressListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBackPressListener();
    }

    @Override
    public void onClickedStreamUrl(String url) {
        // Without an attached activity, nothing happens. Otherwise the Custom Tab uses the toolbar
        // colour and the fast fade animations for both entry and exit.
        Activity activity = getActivity();
        if (activity != null) {
            final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(getResources().getColor(R.color.toolbar_color));
            builder.setStartAnimations(activity, R.anim.faster_fade_in, R.anim.faster_fade_out);
            builder.setExitAnimations(activity, R.anim.faster_fade_in, R.anim.faster_fade_out);
            final CustomTabsIntent customTabsIntent = builder.build();

            try {
                // If no installed app can handle the intent, launchUrl throws
                // ActivityNotFoundException. It is printed and otherwise ignored, so the tap has
                // no visible effect.
                customTabsIntent.launchUrl(activity, Uri.parse(url));
            } catch (final ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

}
