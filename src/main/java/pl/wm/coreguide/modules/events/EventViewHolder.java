/*
 * Shows one event in a list row: name, readable time, optional place, plain-text description and
 * optional image. The adapter creates it with the item callback and a place listener, bind looks
 * up the views once, and setEvent fills them on every rebind. Each branch sets visibility both
 * ways, which clears state left by the event this row showed before.
 */
package pl.wm.coreguide.modules.events;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.R;
import pl.wm.database.events;
import pl.wm.mobilneapi.ui.controllers.holders.BaseViewHolder;
import pl.wm.mobilneapi.ui.controllers.interfaces.OnViewHolderClicked;

public class EventViewHolder extends BaseViewHolder {

    private TextView eventName;
    private TextView eventDescription;
    private TextView eventPlace;
    private TextView eventTime;
    private ImageView eventImage;
    private LinearLayout placeLayout;
    private View rippleLayout;
    private EventAdapter.OnLocationClicked locationClicked;

    public EventViewHolder(View v, OnViewHolderClicked<events> callback, EventAdapter.OnLocationClicked locationClicked) {
        super(v, callback);
        this.locationClicked = locationClicked;
        bind(v);
    }

    private void bind(View view) {
        eventName = (TextView) view.findViewById(R.id.eventName);
        eventDescription = (TextView) view.findViewById(R.id.eventDescription);
        placeLayout = (LinearLayout) view.findViewById(R.id.place_layout);
        eventPlace = (TextView) view.findViewById(R.id.eventPlace);
        eventTime = (TextView) view.findViewById(R.id.eventTime);
        eventImage = (ImageView) view.findViewById(R.id.eventImage);
        rippleLayout = view.findViewById(R.id.rippleLayout);
    }

    public void setEvent(events event, DisplayImageOptions imageOptions) {
        super.setData(event);
        // The place text is only written when present; when it is null the whole place row is
        // hidden below, so older text left in the view never shows.
        final String eventPlace = event.getPlaceToShow();
        if (eventPlace != null) {
            this.eventPlace.setText(eventPlace);
        }
        // The listener is replaced on every bind, so a tap reports the place of the event now
        // shown rather than one bound earlier.
        placeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationClicked.onLocationClicked(eventPlace);

            }
        });
        placeLayout.setVisibility(eventPlace == null ? View.GONE : View.VISIBLE);
        eventName.setText(event.getName());
        eventTime.setText(event.getReadableTime());
        // HTML is turned into plain text and trimmed, so markup with no visible text, such as "<p>
        // </p>", ends up empty and hides the description.
        String desc = Html.fromHtml(event.getNotNullDescription()).toString().trim();
        if (!desc.isEmpty()) {
            eventDescription.setText(desc);
            eventDescription.setVisibility(View.VISIBLE);
        } else {
            eventDescription.setVisibility(View.GONE);
        }
        if (event.hasImage()) {
            ImageLoader.getInstance().displayImage(event.getImageUrl(), eventImage, imageOptions);
            eventImage.setVisibility(View.VISIBLE);
        } else {
            eventImage.setVisibility(View.GONE);
        }
    }

    @Override
    public View clickableView() {
        return rippleLayout;
    }
}
