/*
 * Shows tasks one per row and reports a tapped row's task to the ClickInterface. Each task's
 * status picks the status label and the colours of the status, date and separator. It also picks
 * the content font: bold for "new" and light otherwise. Every status branch sets all five views,
 * so a recycled holder keeps nothing from the task it showed before. The constructor copies the
 * given list, so later changes to the caller's list do not reach the rows.
 */
package pl.wm.luxdom.modules.tasking.list;

import android.content.Context;
import android.graphics.Typeface;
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

public class ListTaskAdapter extends RecyclerView.Adapter<ListTaskAdapter.ViewHolder> {

    private ArrayList<Task> list;
    private Context context;
    /**
     * Asset paths under the app's assets folder. The font is read from them again on every bind.
     */
    private final String PATH_TO_FONT_BOLD = "fonts/Merriweather-Bold.ttf";
    private final String PATH_TO_FONT_LIGHT = "fonts/Merriweather-Light.ttf";

    public interface ClickInterface {
        void onClick(Task clickedTask);
    }

    private ClickInterface listener;

    public ListTaskAdapter(List<Task> passedList, ClickInterface l, Context passedContext) {
        list = new ArrayList<>(passedList);
        listener = l;
        this.context = passedContext;
    }

    @Override
    public ListTaskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_task_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListTaskAdapter.ViewHolder holder, int position) {
        Task element = list.get(position);
        holder.setElement(element);
        // The task is stored on the row view itself, so the click reads the task currently bound
        // to that recycled view rather than a captured position.
        holder.itemView.setTag(element);
        // A fresh listener replaces the previous one on every bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        private NSTextView place;

        public ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            date = itemView.findViewById(R.id.date);
            status = itemView.findViewById(R.id.status);
            separator = itemView.findViewById(R.id.separator);
            place = itemView.findViewById(R.id.place);
        }

        /**
         * There are three branches: "new", "done" and any other string. The status must not be
         * null, since a switch on a null String throws NullPointerException.
         */
        public void setElement(Task element) {
            switch (element.getStatus()) {
                case "new":
                    status.setText(R.string.status_new);
                    status.setTextColor(ContextCompat.getColor(context, R.color.status_task_new));
                    // The date line is the term string, one space, then the date exactly as the
                    // task returns it.
                    date.setText(context.getString(R.string.term) + " " + element.getDate());
                    date.setTextColor(ContextCompat.getColor(context, R.color.status_task_new));
                    // A new task's separator uses the "other" colour, not the "new" colour of its
                    // label and date.
                    separator.setBackgroundColor(ContextCompat.getColor(context, R.color.status_task_other));
                    place.setText(element.getFlat());
                    Typeface font = Typeface.createFromAsset(context.getAssets(), PATH_TO_FONT_BOLD);
                    if (font != null) {
                        content.setTypeface(font);
                    }
                    // Content is parsed as HTML, so markup in it is rendered and not shown as
                    // text.
                    content.setText(Html.fromHtml(element.getContent()));
                    content.setTextColor(ContextCompat.getColor(context, R.color.black));
                    break;
                case "done":
                    status.setText(R.string.status_done);
                    status.setTextColor(ContextCompat.getColor(context, R.color.status_task_end));
                    date.setText(context.getString(R.string.term) + " " + element.getDate());
                    date.setTextColor(ContextCompat.getColor(context, R.color.status_task_end));
                    separator.setBackgroundColor(ContextCompat.getColor(context, R.color.status_task_end));
                    place.setText(element.getFlat());
                    // The font variable declared in the "new" case stays in scope here, because
                    // all cases share one switch block; it is only reassigned.
                    font = Typeface.createFromAsset(context.getAssets(), PATH_TO_FONT_LIGHT);
                    if (font != null) {
                        content.setTypeface(font);
                    }
                    content.setText(Html.fromHtml(element.getContent()));
                    // Finished tasks grey out their content in the end colour, while the other two
                    // branches use black.
                    content.setTextColor(ContextCompat.getColor(context, R.color.status_task_end));
                    break;
                default:
                    // Any status other than "new" or "done", including unknown values, is shown as
                    // pending.
                    status.setText(R.string.status_pending);
                    status.setTextColor(ContextCompat.getColor(context, R.color.status_task_other));
                    date.setText(context.getString(R.string.term) + " " + element.getDate());
                    date.setTextColor(ContextCompat.getColor(context, R.color.status_task_other));
                    separator.setBackgroundColor(ContextCompat.getColor(context, R.color.status_task_other));
                    place.setText(element.getFlat());
                    font = Typeface.createFromAsset(context.getAssets(), PATH_TO_FONT_LIGHT);
                    if (font != null) {
                        content.setTypeface(font);
                    }
                    content.setText(Html.fromHtml(element.getContent()));
                    content.setTextColor(ContextCompat.getColor(context, R.color.black));
                    break;
            }
        }
    }
}
