/*
 * Feeds event program entries to a BaseAdapter, one row per entry showing hours, name,
 * description, people, place and a favourite heart. setData copies entries into the adapter's own
 * list, and remove deletes one entry and refreshes. getView binds a recycled or new row through a
 * ViewHolder stored in the view's tag. A tap on the heart goes to the EventProgramInterface given
 * at construction. A boolean resource decides whether the heart is visible, and onlyFavourites is
 * passed, negated, to each entry's time formatting.
 */
package pl.wm.coreguide.modules.events.program;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.database.events_program;
import pl.wm.database.events_program_lists_elements;
import pl.wm.mobilneapi.UserDatabaseObjects;

public class EventsProgramAdapter extends BaseAdapter
{
    /**
     * The adapter owns this list: setData copies into it rather than keeping the caller's list.
     */
    public List<events_program> list = new ArrayList<>();
    private Activity activity;
    private EventProgramInterface programInterface;
    private boolean showFavourite;
    private boolean onlyFavourites;

    public EventsProgramAdapter(Activity activity, EventProgramInterface programInterface, boolean onlyFavourites)
    {
        this.activity = activity;
        this.programInterface = programInterface;
        this.onlyFavourites = onlyFavourites;
        // Depending on this resource, the heart is shown on every row or on none.
        showFavourite = activity.getResources().getBoolean(R.bool.event_alarm_enabled);
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private LayoutInflater mInflater;

    public void setData(List<events_program> list)
    {
        // Unlike remove, this does not call notifyDataSetChanged, so the caller must call it after
        // setting data.
        this.list.clear();
        this.list.addAll(list);
    }

    public void remove(final events_program element)
    {
        // Removal matches entries with equals and removes only the first match.
        list.remove(element);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are row positions, so they shift when an earlier entry is removed.
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    /**
     * Caches a row's views so that recycled rows skip findViewById.
     */
    public static class ViewHolder
    {
        public TextView hours;
        public TextView name;
        public TextView favourite;
        public TextView description;
        public TextView people;
        public TextView place;
        public LinearLayout peopleLayout;
        public LinearLayout placeLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        return getItemView(position, convertView, parent);
    }

    private View getItemView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // attached as the tag; a recycled row supplies its holder through the tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_event_program, null);
            holder.hours = (TextView) convertView.findViewById(R.id.hours);
            holder.favourite = (TextView) convertView.findViewById(R.id.favourite);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.people = (TextView) convertView.findViewById(R.id.people);
            holder.place = (TextView) convertView.findViewById(R.id.place);
            holder.peopleLayout = (LinearLayout) convertView.findViewById(R.id.people_layout);
            holder.placeLayout = (LinearLayout) convertView.findViewById(R.id.place_layout);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position past the end of the list returns the row as given, without binding it.
        if (position < list.size())
        {
            final events_program element = list.get(position);
            holder.hours.setText(element.getTimeFromTo(!onlyFavourites));
            holder.favourite.setVisibility(showFavourite ? View.VISIBLE : View.GONE);
            // The heart shows filled or empty according to the favourite state stored under
            // "events_program" for this entry's id.
            holder.favourite.setText(activity.getString(UserDatabaseObjects.isFavourite("events_program", element.getId()) ? R.string.icon_heart_filled : R.string.icon_heart_empty));
            // The listener is set on every bind because a recycled row would otherwise report the
            // element it showed before.
            holder.favourite.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    programInterface.onFavClicked(v, element);
                }
            });

            holder.name.setText(element.getName());
            // HTML markup is stripped and whitespace trimmed, so a description holding only tags
            // or spaces hides the view.
            final String desc = Html.fromHtml(element.getDescription()).toString().trim();
            if (desc.length() > 0)
            {
                holder.description.setText(desc);
                holder.description.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.description.setVisibility(View.GONE);
            }
            final List<events_program_lists_elements> allPeople = element.getEvents_program_lists_elementsList();
            if (allPeople.size() > 0)
            {
                // Names are joined with ", ", so entries A, B and C become "A, B, C". With no
                // entries, the people row is hidden.
                String peopleList = allPeople.get(0).getLists_elements().getName();
                for (int i = 1, s = allPeople.size(); i < s; i++)
                {
                    peopleList = peopleList + ", " + allPeople.get(i).getLists_elements().getName();
                }
                holder.people.setText(peopleList);
                holder.peopleLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.peopleLayout.setVisibility(View.GONE);
            }
            // A null linked object hides the place row.
            if (element.getObjects() != null)
            {
                holder.place.setText(element.getObjects().getName());
                holder.placeLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.placeLayout.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
