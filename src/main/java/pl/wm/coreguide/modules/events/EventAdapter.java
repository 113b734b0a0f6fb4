/*
 * Feeds a list of events into a RecyclerView, inflating one row per item and binding it through
 * EventViewHolder. The adapter holds the list, the location listener, the item-click callback and
 * one set of image display options shared by every row. Each holder receives the listeners when it
 * is created and the options each time it is bound.
 */
package pl.wm.coreguide.modules.events;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.events;
import pl.wm.mobilneapi.ui.controllers.interfaces.OnViewHolderClicked;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<events> eventsList;
    private OnLocationClicked locationClicked;
    /**
     * Passed to holders only in onCreateViewHolder, so it must be set before rows are first
     * created; holders built earlier keep the value they got.
     */
    private OnViewHolderClicked<events> callback;
    private DisplayImageOptions imageOptions;

    public EventAdapter(List<events> eventsList, OnLocationClicked locationClicked) {
        this.eventsList = eventsList;
        this.locationClicked = locationClicked;
        imageOptions = SOImageConfiguration.instantDisplayImageOptions(R.color.cardview_color);
    }

    public void setOnViewHolderClicked(OnViewHolderClicked callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_events, parent, false);
        return new EventViewHolder(view, callback, locationClicked);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        EventViewHolder holder = (EventViewHolder) viewHolder;
        events event = eventsList.get(position);
        holder.setEvent(event, imageOptions);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is ever requested for it.
        return eventsList == null ? 0 : eventsList.size();
    }

    public interface OnLocationClicked {
        void onLocationClicked(final String place);
    }
}
