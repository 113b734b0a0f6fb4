package pl.wm.coreguide.modules.events;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.database.events;
import pl.wm.mobilneapi.ui.controllers.web.AbstractWebFragment;

/**
 * Renders the event image, name and description as one HTML page in the WebView handed to
 * AbstractWebFragment.
 */
public class WMEventSingleWebFragment extends AbstractWebFragment {

    public static final String KEY_ELEMENT = "WMEventSingleWebFragment.KEY_ELEMENT";
    public static final String TAG = "WMEventSingleWebFragment";
    private events element;
    private WebView webView;
    private long elementId = Long.MIN_VALUE;

    /**
     * Builds an instance of this fragment
     *
     * @param id will open a specific element
     * @return the new instance of this fragment
     */
    public static WMEventSingleWebFragment newInstance(final long id) {
        WMEventSingleWebFragment result = new WMEventSingleWebFragment();
        Bundle bundle = new Bundle(1);
        bundle.putLong(KEY_ELEMENT, id);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onBackOnScreen() {
    }

    @Override
    public boolean isBackFragment() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same key as written by newInstance; Long.MIN_VALUE means no id was passed.
        if (getArguments() != null) {
            elementId = getArguments().getLong(KEY_ELEMENT, Long.MIN_VALUE);
        }
        // The event is loaded before super.onCreate, so it is already set if the base class reads
        // content() during onCreate.
        element = CustomMObjects.getEvent(elementId);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_event_web, container, false);
        bind(view);
        return view;
    }

    /**
     * Binds the created view of this fragment with the view InstanceFields
     *
     * @param view base layout
     */
    private void bind(View view) {
        webView = (WebView) view.findViewById(R.id.webView);
    }

    @Override
    protected WebView webView() {
        return webView;
    }

    @Override
    protected String content() {
        // No event found for the id (e.g. gone after a data refresh) gives an empty page.
        if (element == null) {
            return "";
        }
        final String image = element.getImageUrl();
        // The header block comes first, and the raw description HTML is appended after it. An
        // event without an image gets no img tag.
        return "<div class=\"header\">\n" +
                (element.hasImage() ? " <img src=\"" + image + "\" style=\"width:" + getImageSize() + "\" height=\"auto\"/>\n" : "") +
                " <h1>" + element.getName() + "</h1>\n" +
                " </div>" + getText();
    }

    /**
     * The width is written into the img style attribute, so the image spans the WebView's width.
     */
    private String getImageSize() {
        return "100%";
    }

    private String getText() {
        return element.getNotNullDescription();
    }
}
