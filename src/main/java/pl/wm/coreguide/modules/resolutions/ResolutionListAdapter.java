/*
 * setData copies the resolutions and records the current time once, and getView computes each
 * row's status against that recorded time. Rows are recycled with a ViewHolder kept in the view's
 * tag, so lookups happen only at inflation and every bind resets all texts and visibilities.
 * getTimeText is package-private and static so ResolutionFragment can build the same time line
 * against its own time. Statuses stay as they were at setData while the list scrolls, even if a
 * resolution opens or closes meanwhile.
 */
package pl.wm.coreguide.modules.resolutions;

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
import pl.wm.mobilneapi.network.models.Resolution;

/**
 * Rows of resolutions in the poll row layout: name, plain-text description and a line telling
 * from when, until when or whether results can be seen. Resolutions have no address.
 */
public class ResolutionListAdapter extends BaseAdapter {

    /**
     * Public and changeable from outside; direct changes need notifyDataSetChanged, and they keep
     * the time of the last setData.
     */
    public ArrayList<Resolution> list = new ArrayList<>();

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Null until the first setData; the list is empty until then, so no row is bound against a
     * null time.
     */
    private Date currentDate;

    public ResolutionListAdapter(final Context context) {
        super();
        // Kept for building the time texts in getView.
        this.context = context;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Statuses are taken at the moment of this call, so every row agrees on the time.
     */
    public void setData(final ArrayList<Resolution> list) {
        currentDate = new Date();
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        final View view;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the row root's layout_ attributes are not applied.
            view = mInflater.inflate(R.layout.row_poll, null);
            holder.titleTextView = (TextView) view.findViewById(R.id.title);
            holder.descriptionTextView = (TextView) view.findViewById(R.id.description);
            holder.timeTextView = (TextView) view.findViewById(R.id.time);
            // Looked up only so it can be hidden on every bind.
            holder.addressTextView = (TextView) view.findViewById(R.id.address);
            // Stored in the tag so a recycled row reuses its views without searching again.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final Resolution resolution = list.get(position);

        holder.titleTextView.setText(resolution.getName());
        // Hidden on every bind, including for recycled rows.
        holder.addressTextView.setVisibility(View.GONE);

        String desc = (resolution.getDescription() != null) ? resolution.getDescription() : "";
        // Markup is stripped and whitespace trimmed, so a description of only tags or spaces
        // counts as empty.
        desc = Html.fromHtml(desc).toString().trim();
        // Visibility is set in both branches, because a recycled row may have shown or hidden this
        // view before.
        if (!desc.isEmpty()) {
            holder.descriptionTextView.setText(desc);
            holder.descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionTextView.setVisibility(View.GONE);
        }

        // Uses the time from setData, not a new one, so all rows agree.
        String time = getTimeText(context, resolution, currentDate);
        holder.timeTextView.setText(time);
        // A null text hides the line instead of leaving an empty gap.
        holder.timeTextView.setVisibility(time != null ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Not started: from the start date. Open: until the finish date. Results shown: results
     * available. Otherwise null, and no time line is shown.
     */
    static String getTimeText(Context context, Resolution resolution, Date now) {
        switch (resolution.getResolutionStatus(now)) {
            case Resolution.RESOLUTION_NOT_STARTED:
                // String.format uses the device's default locale and receives getStart() as
                // returned.
                return String.format(context.getString(R.string.poll_available_on_format), resolution.getStart());
            case Resolution.RESOLUTION_AVAILABLE:
                return String.format(context.getString(R.string.poll_available_to_format), resolution.getFinish());
            case Resolution.RESOLUTION_RESULTS_AVAILABLE:
                return context.getString(R.string.poll_available_results);
            default:
                // Any other status gives null, which hides the time line in both this adapter and
                // ResolutionFragment.
                return null;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Resolution getItem(final int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so they change whenever setData replaces the resolutions.
        return position;
    }

    /**
     * One holder per inflated row, attached as its tag.
     */
    public static class ViewHolder {
        public TextView titleTextView;
        public TextView descriptionTextView;
        public TextView addressTextView;
        public TextView timeTextView;
    }
}
