/*
 * Binds a list of Poll objects to rows of the row_poll layout for a ListView, showing a title, an
 * HTML-stripped description, an optional address and a status line. Callers pass a list to
 * setData, which copies it into the public list, records the current time and notifies the view.
 * getView then fills each recycled row from that copy, and every row of one batch is judged
 * against the same stored instant.
 */
package pl.wm.coreguide.modules.polls;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import pl.wm.coreguide.R;
import pl.wm.mobilneapi.network.models.Poll;

public class PollListAdapter extends BaseAdapter {

    /**
     * setData fills this with addAll, so the caller's list and this one are separate objects that
     * only hold the same elements.
     */
    public ArrayList<Poll> list = new ArrayList<>();

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Set only in setData, so it is null before the first call; that does no harm because getCount
     * is then zero and no row is bound.
     */
    private Date currentDate;

    public PollListAdapter(final Context context) {
        super();
        this.context = context;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(final ArrayList<Poll> list) {
        currentDate = new Date();
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    private View getItemView(final int position, final View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        final View view;
        // A new row is inflated once, and its four TextViews are looked up and cached in a
        // ViewHolder kept as the view tag; recycled rows reuse that holder instead of searching
        // again.
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.row_poll, null);
            holder.titleTextView = (TextView) view.findViewById(R.id.title);
            holder.descriptionTextView = (TextView) view.findViewById(R.id.description);
            holder.timeTextView = (TextView) view.findViewById(R.id.time);
            holder.addressTextView = (TextView) view.findViewById(R.id.address);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // A position outside the list returns the row as it came in, without rebinding it.
        if (position < list.size()) {
            final Poll poll = list.get(position);

            holder.titleTextView.setText(poll.name);

            String desc = (poll.description != null) ? poll.description : "";
            // Markup is stripped and whitespace trimmed, so a description such as "<p> </p>" ends
            // up empty and its view is hidden.
            desc = Html.fromHtml(desc).toString().trim();

            // Both branches set visibility because a recycled row may still carry the visibility
            // left by an earlier poll.
            if(!desc.isEmpty()) {
                holder.descriptionTextView.setText(desc);
                holder.descriptionTextView.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionTextView.setVisibility(View.GONE);
            }

            String address = (poll.address != null) ? poll.address : "";
            if(!address.isEmpty()) {
                holder.addressTextView.setText(address);
                holder.addressTextView.setVisibility(View.VISIBLE);
            } else {
                holder.addressTextView.setVisibility(View.GONE);
            }

            // The status picks the time text; any value not matched below falls to the default
            // branch, which shows the finish time when there is one and hides the line otherwise.
            int status = poll.getPollStatus(currentDate);

            switch (status) {
                case Poll.POLL_NOT_STARTED:
                    holder.timeTextView.setText(String.format(context.getString(R.string.poll_available_on_format), poll.start));
                    holder.timeTextView.setVisibility(View.VISIBLE);
                    break;
                case Poll.POLL_RESULTS_AVAILABLE:
                    holder.timeTextView.setText(context.getString(R.string.poll_available_results));
                    holder.timeTextView.setVisibility(View.VISIBLE);
                    break;
                case Poll.POLL_RESULTS_UNAVAILABLE:
                    holder.timeTextView.setText(String.format(context.getString(R.string.poll_available_results_on_format), poll.show));
                    holder.timeTextView.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (poll.finish != null) {
                        holder.timeTextView.setText(String.format(context.getString(R.string.poll_available_to_format), poll.finish));
                        holder.timeTextView.setVisibility(View.VISIBLE);
                    } else {
                        holder.timeTextView.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Poll getItem(final int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are just positions, so the same poll can get a different id after another setData
        // call.
        return position;
    }

    public static class ViewHolder {
        public TextView titleTextView;
        public TextView descriptionTextView;
        public TextView addressTextView;
        public TextView timeTextView;
    }
}
