/*
 * Shows a single event full-screen from its id, with name, time, place, plain-text description and
 * image. newInstance stores the id in the arguments, onCreate looks the event up once, and
 * onCreateView binds the views and fills them. The three click handlers then read the same
 * looked-up event. When no event is found for the id, the fields stay as inflated and every
 * handler does nothing.
 */
package pl.wm.coreguide.modules.events;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.database.events;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;
import pl.wm.coreguide.helper.SOImageConfiguration;

public class WMEventSingleFragment extends ContextFragment {

    public static final String ID = "WMEventSingleFragment.ID";
    public static final String TAG = "WMEventSingleFragment";

    public TextView hours;
    public TextView name;
    public ImageView image;
    public TextView description;
    public TextView place;
    public View placeLayout;
    public View calendarLayout;

    /**
     * Long.MIN_VALUE marks "no id given"; it is still passed to the lookup when the arguments lack
     * one.
     */
    private long idItem = Long.MIN_VALUE;
    private events element;

    /**
     * Builds an instance of this fragment
     *
     * @param id will open a specific element
     * @return the new instance of this fragment
     */
    public static WMEventSingleFragment newInstance(final long id) {
        WMEventSingleFragment result = new WMEventSingleFragment();
        Bundle bundle = new Bundle(1);
        bundle.putLong(ID, id);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key also falls back to Long.MIN_VALUE.
            idItem = getArguments().getLong(ID, Long.MIN_VALUE);
        }
        // The result may be null; setupViews and each click handler check for that before using
        // it.
        element = CustomMObjects.getEvent(idItem);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu before the base call, leaving this screen with no
        // options items of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before being filled, since setupViews writes into the fields that bind
        // sets.
        View view = inflater.inflate(R.layout.fragment_wm_event, container, false);
        bind(view);
        setupViews();
        return view;
    }

    /**
     * Binds the created view of this fragment with the view InstanceFields
     *
     * @param view base layout
     */
    private void bind(View view) {
        hours = (TextView) view.findViewById(R.id.hours);
        name = (TextView) view.findViewById(R.id.name);
        image = (ImageView) view.findViewById(R.id.image);
        description = (TextView) view.findViewById(R.id.description);
        place = (TextView) view.findViewById(R.id.place);
        placeLayout = view.findViewById(R.id.place_layout);
        calendarLayout = view.findViewById(R.id.calendar_layout);
        // Clicks are wired even when no event is loaded; each handler guards against a null event
        // itself.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WMEventSingleFragment.this.galleryClicked();
            }
        });
        placeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WMEventSingleFragment.this.locationClicked();
            }
        });
        calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WMEventSingleFragment.this.calendarClicked();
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
            placeLayout.setVisibility(eventPlace == null ? View.GONE : View.VISIBLE);
            name.setText(element.getName());
            hours.setText(element.getReadableTime());
            // Description HTML becomes trimmed plain text; text that is empty after that hides the
            // view instead of showing a blank area.
            String desc = Html.fromHtml(element.getNotNullDescription()).toString().trim();
            if (!desc.isEmpty()) {
                description.setText(desc);
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
            }
            if (element.hasImage()) {
                // The image's parent container is shown or hidden, not just the ImageView, so its
                // surrounding space goes with it when the event has no image.
                ImageLoader.getInstance().displayImage(element.getImageUrl(), image, SOImageConfiguration.displayImageOptions(R.color.shadow));
                ((View) image.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) image.getParent()).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Will start the gallery activity showing this element's image
     */
    public void galleryClicked() {
        // Needs an attached activity to start the gallery; a click after detaching does nothing.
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
        // An exact position wins over the place text; with neither, the tap does nothing.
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
            // With no end date the calendar entry starts and ends at the same instant, e.g. begin
            // 1000 ms and no end gives endMs 1000.
            long endMs = element.getDate_to() != null ? element.getDate_to().getTime() : beginMs;
            SOHelper.openCalendar(getContext(), beginMs, endMs, element.getName(), element.getPlaceToShow(), element.getSpannedDescription());
        }
    }
}
