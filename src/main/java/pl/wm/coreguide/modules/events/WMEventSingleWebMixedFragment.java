/*
 * Shows a single event with its header fields as native views and its description in a WebView
 * handed to the web base class. The id arrives in the arguments and onCreate looks the event up.
 * onCreateView binds the views and fills name, time, place and image, and hides the WebView when
 * the description has no visible text. The place, calendar and image clicks all read the same
 * event.
 */
package pl.wm.coreguide.modules.events;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.database.events;
import pl.wm.mobilneapi.ui.controllers.web.AbstractWebFragment;
import pl.wm.coreguide.helper.SOImageConfiguration;

public class WMEventSingleWebMixedFragment extends AbstractWebFragment {

    public static final String KEY_ELEMENT = "WMEventSingleWebTestFragment.KEY_ELEMENT";
    public static final String TAG = "WMEventSingleWebTestFragment";
    public TextView hours;
    public TextView name;
    public TextView place;
    public ImageView image;
    public View placeLayout;
    public View calendarLayout;

    private WebView webView;
    private events element;
    private long elementId = Long.MIN_VALUE;

    /**
     * Builds an instance of this fragment
     *
     * @param id will open a specific element
     * @return the new instance of this fragment
     */
    public static WMEventSingleWebMixedFragment newInstance(final long id) {
        WMEventSingleWebMixedFragment result = new WMEventSingleWebMixedFragment();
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
        // A missing id leaves Long.MIN_VALUE, which is still passed to the lookup.
        if (getArguments() != null) {
            elementId = getArguments().getLong(KEY_ELEMENT, Long.MIN_VALUE);
        }
        // The event is set before super.onCreate, so it is already in place if the base class uses
        // content() during that call.
        element = CustomMObjects.getEvent(elementId);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_event_web_mixed, container, false);
        bind(view);
        // setupViews needs the fields that bind assigns, including the WebView whose visibility it
        // sets.
        setupViews();
        return view;
    }

    private void bind(View view) {
        webView = (WebView) view.findViewById(R.id.webView);
        hours = (TextView) view.findViewById(R.id.hours);
        name = (TextView) view.findViewById(R.id.name);
        image = (ImageView) view.findViewById(R.id.image);
        place = (TextView) view.findViewById(R.id.place);
        placeLayout = view.findViewById(R.id.place_layout);
        calendarLayout = view.findViewById(R.id.calendar_layout);
        // Handlers are wired even without an event; each checks for a null event itself.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WMEventSingleWebMixedFragment.this.galleryClicked();
            }
        });
        placeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WMEventSingleWebMixedFragment.this.locationClicked();
            }
        });
        calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WMEventSingleWebMixedFragment.this.calendarClicked();
            }
        });
    }

    /**
     * Setups up all needed data into fields
     */
    private void setupViews() {
        if (element != null) {
            final String eventPlace = element.getPlaceToShow();
            if (eventPlace != null) {
                place.setText(eventPlace);
            }
            // The place row is hidden when there is no place, so text left unset never shows.
            placeLayout.setVisibility(eventPlace == null ? View.GONE : View.VISIBLE);
            name.setText(element.getName());
            hours.setText(element.getReadableTime());
            // The description HTML is reduced to trimmed plain text only to test for visible
            // content; e.g. "<br/>" gives "" and the WebView is hidden.
            String content = Html.fromHtml(content()).toString().trim();
            webView().setVisibility(!content.isEmpty() ? View.VISIBLE : View.GONE);
            if (element.hasImage()) {
                // The image's parent is toggled so its whole container goes with it when there is
                // no image.
                ImageLoader.getInstance().displayImage(element.getImageUrl(), image, SOImageConfiguration.displayImageOptions(R.color.shadow));
                ((View) image.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) image.getParent()).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the view found in bind; it is null before onCreateView runs.
     */
    @Override
    protected WebView webView() {
        return webView;
    }

    @Override
    protected String content() {
        return element.getNotNullDescription();
    }

    /**
     * Will start the gallery activity showing this element's image
     */
    public void galleryClicked() {
        // Needs an attached activity; a tap after detaching does nothing.
        if (element != null && element.hasImage() && getActivity() != null) {
            SOGalleryActivity.start(getActivity(), element.getName(), element.getImageUrl());
        }
    }

    /**
     * Will open/show the current location of this event
     */
    public void locationClicked() {
        if (element == null) {
            return;
        }
        // An exact position is preferred over the place text; with neither, the tap does nothing.
        if (element.getPosition() != null) {
            SOHelper.openNavigation(getContext(), element.getPosition());
        } else if (element.getPlaceToShow() != null) {
            SOHelper.openNavigation(getContext(), element.getPlaceToShow());
        }
    }

    /**
     * Will open calendar and it will add an event
     */
    public void calendarClicked() {
        if (element != null && element.getDate_from() != null) {
            long beginMs = element.getDate_from().getTime();
            // No end date makes a zero-length entry, e.g. begin 5000 ms and no end gives endMs
            // 5000.
            long endMs = element.getDate_to() != null ? element.getDate_to().getTime() : beginMs;
            SOHelper.openCalendar(getContext(), beginMs, endMs, element.getName(), element.getPlaceToShow(), element.getSpannedDescription());
        }
    }
}
