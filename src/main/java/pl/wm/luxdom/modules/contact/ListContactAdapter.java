/*
 * Shows a list of Task rows in a RecyclerView and reports the tapped Task through ClickInterface.
 * Each row displays the status label, the creation date as day.month.year, the HTML content, the
 * id and the flat. A status of "done" switches the row to one shared end colour, and the other
 * statuses keep black text with their own status colour.
 */
package pl.wm.luxdom.modules.contact;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.wm.mobilneapi.ui.views.NSTextView;
import pl.wm.luxdom.R;
import pl.wm.mobilneapi.network.models.Task;
import pl.wm.mobilneapi.ui.helpers.MDateHelper;

public class ListContactAdapter extends RecyclerView.Adapter<ListContactAdapter.ViewHolder> {

    private List<Task> list;
    private ClickInterface listener;
    private Context context;


    public ListContactAdapter(List<Task> list, ClickInterface listener, Context context) {
        // Copies the given list, so later changes to the caller's list do not show up in the
        // adapter.
        this.list = new ArrayList<>(list);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ListContactAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ListContactAdapter.ViewHolder holder, int position) {

        Task element = list.get(position);
        holder.setElement(element);
        // The tag carries the row's current Task, so the click listener reads whatever element the
        // recycled view shows now.
        holder.itemView.setTag(element);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A view without a Task tag ignores the click.
                Task element = (Task) v.getTag();
                if (element != null) {
                    listener.onClick(element);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private NSTextView content;
        private TextView date;
        private TextView status;
        private View separator;
        private TextView idTv;
        private TextView holderId;
        private TextView holderDate;
        private TextView place;

        public ViewHolder(View view) {
            super(view);

            content = (NSTextView) view.findViewById(R.id.content);
            date = (TextView) view.findViewById(R.id.date);
            status = (TextView) view.findViewById(R.id.status);
            separator = view.findViewById(R.id.separator);
            idTv = (TextView) view.findViewById(R.id.id_tv);
            holderId = (TextView) view.findViewById(R.id.holder_id);
            holderDate = (TextView) view.findViewById(R.id.holder_date);
            place = (TextView) view.findViewById(R.id.place);
        }

        public void setElement(Task element) {

            status.setText(element.getStatusLabel());
            // Converts the "yyyy-MM-dd HH:mm:ss" created value to "dd.MM.yyyy", which drops the
            // time.
            date.setText(MDateHelper.reformatStringDate("yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy", element.getCreated()));
            content.setText(Html.fromHtml(element.getContent()));
            // Concatenation turns the id into text for display.
            idTv.setText("" + element.getId());
            place.setText(element.getFlat());

            // getStatus() must not be null here, because equals is called on it.
            boolean isEnd = element.getStatus().equals("done");
            boolean isNew = element.getStatus().equals("new");

            // A done task draws the date, separator, id, content and both headers in
            // status_task_end; other tasks use black, and the separator uses status_task_other.
            date.setTextColor(ContextCompat.getColor(context, isEnd ? R.color.status_task_end : R.color.black));
            separator.setBackgroundColor(ContextCompat.getColor(context, isEnd ? R.color.status_task_end : R.color.status_task_other));
            idTv.setTextColor(ContextCompat.getColor(context, isEnd ? R.color.status_task_end : R.color.black));
            content.setTextColor(ContextCompat.getColor(context, isEnd ? R.color.status_task_end : R.color.black));

            holderId.setTextColor(ContextCompat.getColor(context,isEnd?R.color.status_task_end : R.color.black));
            holderDate.setTextColor(ContextCompat.getColor(context,isEnd?R.color.status_task_end: R.color.black));
            // The status colour is status_task_end for done, status_task_new for new, and
            // status_task_other for any other status.
            status.setTextColor(ContextCompat.getColor(context, (!isEnd ? isNew ? R.color.status_task_new : R.color.status_task_other : R.color.status_task_end)));
        }
    }


    /**
     * Receives the Task of the tapped row.
     */
    public interface ClickInterface {
        void onClick(Task element);
    }

}
