/*
 * Lists event-program items in one of two modes set by an argument. In event mode it loads every
 * event sorted by start date and shows the program of today's event, or of the one nearest to now.
 * When there is more than one event, a toolbar action opens a single-choice dialog to switch
 * events. Favourites mode shows every item marked as a favourite and reloads on each resume;
 * un-favouriting removes the row at once. Tapping a row opens the detail activity for that item's
 * id. A one-time tooltip is shown in event mode and is hidden by a tap, by the change action or by
 * Back.
 */
package pl.wm.coreguide.modules.events.program;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.data.StaticPreferences;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.events.program.alert.SOAlertMenuManager;
import pl.wm.database.events;
import pl.wm.database.events_program;
import pl.wm.localdatabase.favourites;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;

public class WMProgramFragment extends SODrawerBaseFragment implements AdapterView.OnItemClickListener, EventProgramInterface {

    public static final String TAG = "WMProgramFragment";
    public static final String KEY_FAVOURITES = "WMProgramFragment.FAVOURITES";
    public static final String TITLE = "WMProgramFragment.TITLE";
    public static final String SUBTITLE = "WMProgramFragment.SUBTITLE";
    /**
     * Item id for the change-event toolbar action that onCreateOptionsMenu adds and
     * onOptionsItemSelected matches.
     */
    private static final int TOOLBAR_CHANGE = 512;

    protected ListView list;
    protected TextView placeholder;
    protected LinearLayout tooltipLayout;
    private EventsProgramAdapter adapter;
    private boolean onlyFavourites;

    private List<events> eventsList;

    private List<events_program> programList;
    private String title;
    private String subtitle;
    /**
     * Index into eventsList of the event being shown; the dialog preselects it and the title and
     * subtitle follow it.
     */
    private int currentEvent;

    public static WMProgramFragment newInstance(String title, String subtitle, boolean onlyFavourites) {
        WMProgramFragment fragment = new WMProgramFragment();
        Bundle bundle = new Bundle(3);

        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putBoolean(KEY_FAVOURITES, onlyFavourites);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            onlyFavourites = getArguments().getBoolean(KEY_FAVOURITES, false);
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
        }

        // The adapter receives this fragment as its callback target, which is how heart taps reach
        // onFavClicked.
        adapter = new EventsProgramAdapter(getActivity(), this, onlyFavourites);

        // Only event mode loads eventsList and turns on the options menu, so onCreateOptionsMenu,
        // which reads eventsList, runs only when that list is set.
        if (!onlyFavourites) {
            setHasOptionsMenu(true);
            eventsList = CustomMObjects.getAllEventsByStartDate();
            // With no events, programList stays null and the title and subtitle keep their
            // argument values; checkPlaceholder treats null as empty.
            if (!eventsList.isEmpty()) {
                currentEvent = getTodayEventIndex();

                events event = eventsList.get(currentEvent);
                programList = event.getSortedList();
                adapter.setData(programList);
                adapter.notifyDataSetChanged();

                title = event.getName();
                subtitle = event.getDateString();
            }
        } else {
            programList = getFavouriteEvents();
            adapter.setData(programList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first event that isToday; otherwise the index with the smallest absolute
     * distance to now. For example, with now on day 10 and events on days 3 and 12, the distances
     * are 7 and 2 days, so 1 is returned. Events without a date are skipped, and if all lack one
     * the result is 0.
     */
    private int getTodayEventIndex() {
        long cur = System.currentTimeMillis();
        int result = 0;
        long minDiff = Long.MAX_VALUE;

        for (int i = 0; i < eventsList.size(); i++) {
            Date date = eventsList.get(i).getDate(true);
            if (date == null) continue;

            if (eventsList.get(i).isToday()) return i;
            long diff = Math.abs(cur - date.getTime());
            if (diff < minDiff) {
                result = i;
                minDiff = diff;
            }
        }

        return result;
    }

    private void refreshViewsFor(int event) {

        // Switches programList, adapter data, title and subtitle together, so row taps and the
        // toolbar match the chosen event.
        programList = eventsList.get(event).getSortedList();
        adapter.setData(programList);
        adapter.notifyDataSetChanged();
        title = eventsList.get(event).getName();
        subtitle = eventsList.get(event).getDateString();

        setToolbarTitle(title, subtitle);

        checkPlaceholder();
    }

    private List<events_program> getFavouriteEvents() {
        // Collects the stored item ids for the events_program favourites, then loads the matching
        // program records in one call.
        List<favourites> local = UserDatabaseObjects.getAllFavourites("events_program");
        ArrayList<Long> ids = new ArrayList<>();
        for (favourites single : local) {
            ids.add(single.getItem_id());
        }
        return MObjects.getEventProgramIn(ids);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The change action appears only when there is more than one event to choose from.
        if (eventsList.size() > 1) {
            SOToolbarMenuHelper.addMenu(menu, getContext(), TOOLBAR_CHANGE, R.string.toolbar_action_change_event, SOFont.Icon.sod_calendar);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == TOOLBAR_CHANGE) {
            // Opening the chooser also dismisses the tooltip if it is still showing.
            if (tooltipLayout.getVisibility() == View.VISIBLE) {
                tooltipLayout.setVisibility(View.GONE);
            }
            launchChooserDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void launchChooserDialog() {
        if (getContext() == null) return;

        new MaterialDialog.Builder(getContext())
                .title(R.string.dialog_event_change_title)
                .items(getEventNames())
                .itemsCallbackSingleChoice(currentEvent, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        currentEvent = which;
                        refreshViewsFor(currentEvent);
                        return true;
                    }
                }).positiveText(R.string.dialog_event_change_confirm).show();
    }

    private String[] getEventNames() {
        String[] result = new String[eventsList.size()];
        for (int i = 0; i < eventsList.size(); i++) {
            String date = eventsList.get(i).getDateString();
            // Each entry is the event name, with ", " and the date added only when the date string
            // is not null.
            result[i] = eventsList.get(i).getName() + (date != null ? ", " + date : "");
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_program, container, false);
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View view) {
        list = (ListView) view.findViewById(R.id.list);
        placeholder = (TextView) view.findViewById(R.id.placeholder);
        tooltipLayout = (LinearLayout) view.findViewById(R.id.tooltip_layout);
        tooltipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTooltipClick();
            }
        });
    }

    private void setupViews() {
        // The adapter already holds the data loaded in onCreate, so the first layout shows rows
        // without another load.
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        checkPlaceholder();
        checkForTooltip();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In favourites mode the list is rebuilt on each resume, so hearts toggled in the detail
        // activity are reflected here.
        if (onlyFavourites) {
            programList = getFavouriteEvents();
            adapter.setData(programList);
            checkPlaceholder();
        }
        adapter.notifyDataSetChanged();
    }

    private void checkPlaceholder() {
        // The empty-state text shows for a null or empty programList.
        placeholder.setVisibility(programList == null || programList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void checkForTooltip() {
        if (!onlyFavourites) {
            StaticPreferences.init(getContext());
            // The "wasShown" flag is written as soon as the tooltip appears, so it shows at most
            // once per stored preference state.
            if (!StaticPreferences.getBoolean("wasShown", false)) {
                tooltipLayout.setVisibility(View.VISIBLE);
                StaticPreferences.putBoolean("wasShown", true);
            }
        }
    }

    protected void onTooltipClick() {
        if (tooltipLayout.getVisibility() == View.VISIBLE) {
            tooltipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to consume Back while the tooltip is showing, so Back dismisses it first;
        // false lets the host handle Back.
        if (tooltipLayout.getVisibility() == View.VISIBLE) {
            tooltipLayout.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes programList, so that list must stay in step with the adapter's
        // rows.
        WMEventProgramActivity.start(getContext(), programList.get(position).getId());
    }

    @Override
    public void onFavClicked(View v, events_program single) {
        TextView textView = (TextView) v;
        // The new state is the opposite of what the tapped heart currently shows.
        boolean isFavourite = textView.getText().toString().equals(getContext().getString(R.string.icon_heart_filled));
        UserDatabaseObjects.setFavourite(!isFavourite, "events_program", single.getId());
        if (!onlyFavourites)
            textView.setText(getString(UserDatabaseObjects.isFavourite("events_program", single.getId()) ? R.string.icon_heart_filled : R.string.icon_heart_empty));
        else {
            // In favourites mode an un-favourited item leaves both programList and the adapter,
            // keeping row positions aligned for onItemClick; the placeholder is rechecked in case
            // the list is now empty.
            programList.remove(single);
            adapter.remove(single);
            checkPlaceholder();
        }
        // Runs in both modes after every toggle, so the alert menu reflects the new favourite set.
        SOAlertMenuManager.get().update(getContext());
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.ARROW;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }
}
