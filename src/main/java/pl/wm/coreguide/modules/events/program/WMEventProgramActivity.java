/*
 * Shows one event-program item, picked by an id that comes from saved state first and the
 * launching intent second; the activity closes itself when neither holds one. Once the id is
 * resolved, setupViews loads the record and fills the titles, hours, favourite heart, description,
 * place and a list of linked people. If the item starts in the future, a java.util.Timer ticks
 * once a second and posts to the main-thread handler, where setTime rewrites the hours text with a
 * countdown. The timer stops when the start is one second or less away, and again in onDestroy.
 */
package pl.wm.coreguide.modules.events.program;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.SOBaseActivity;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.modules.events.program.alert.SOAlertMenuManager;
import pl.wm.database.events_program;
import pl.wm.database.events_program_lists_elements;
import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;

public class WMEventProgramActivity extends SOBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Built when the activity is constructed, so it is bound to the main looper; timer ticks run
     * on the Timer's own thread and must pass through it before touching views.
     */
    final Handler handler = new Handler();
    public static final String OBJECT = "WMEventActivity.OBJECT";

    private Toolbar toolbar;
    private TextView hours;
    private TextView favourite;
    private TextView name;
    private TextView people;
    private TextView description;
    private TextView place;
    private LinearLayout peopleLayout;
    private LinearLayout placeLayout;
    private ListView list;
    private events_program element;

    private long startTime;

    private Timer timer;
    private TimerTask timerTask;

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Long.MIN_VALUE is the "no id yet" sentinel tested in onCreate; a real id equal to it would
     * be treated as missing.
     */
    private long idItem = Long.MIN_VALUE;
    private List<lists_elements> peopleList = new ArrayList<>();

    /**
     * The id travels as a long extra under OBJECT, which onCreate reads back with getLongExtra.
     */
    public static void start(Context ctx, long id) {
        Intent intent = new Intent(ctx, WMEventProgramActivity.class);
        intent.putExtra(OBJECT, id);
        ctx.startActivity(intent);
    }

    /**
     * A fresh task is built on every startTimer call because a cancelled Timer and its TimerTask
     * cannot be scheduled again.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // Guards against a tick arriving before bind has set the hours view.
                        if (hours != null) {
                            setTime();
                        }
                    }
                });
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_program);

        bind();
        setupStatusBarColor();
        setupBackArrow();

        // A restored id wins over the intent, so a recreated activity keeps showing the item saved
        // in onSaveInstanceState.
        if (savedInstanceState != null) {
            idItem = savedInstanceState.getLong(OBJECT, Long.MIN_VALUE);
        }
        if (idItem == Long.MIN_VALUE) {
            idItem = getIntent().getLongExtra(OBJECT, Long.MIN_VALUE);
        }
        // Neither source supplied an id, so there is nothing to show; the early return skips
        // setupViews, which would otherwise look up the sentinel.
        if (idItem == Long.MIN_VALUE) {
            finish();
            return;
        }
        setupViews();
    }

    private void bind() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        hours = (TextView) findViewById(R.id.hours);
        favourite = (TextView) findViewById(R.id.favourite);
        name = (TextView) findViewById(R.id.name);
        description = (TextView) findViewById(R.id.description);
        people = (TextView) findViewById(R.id.people);
        place = (TextView) findViewById(R.id.place);
        peopleLayout = (LinearLayout) findViewById(R.id.people_layout);
        placeLayout = (LinearLayout) findViewById(R.id.place_layout);
        list = (ListView) findViewById(R.id.list);
    }

    private void setupViews() {
        element = MObjects.getEventProgram(idItem);
        // An id with no stored record leaves the bound layout unfilled rather than failing.
        if (element == null) {
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(SOHelper.actionBarText(this, element.getEvents().getName(), false, true));
            getSupportActionBar().setSubtitle(SOHelper.actionBarText(this, element.getName(), false, false));
        }

        // Kept in a field so setTime can count down without reading the record again.
        startTime = element.getTime_from().getTime();

        // The timer runs only for items still in the future, so past items get the plain time
        // range and no per-second work.
        if (System.currentTimeMillis() < startTime) {
            startTimer();
        }

        hours.setText(element.getTimeFromTo(false));
        favourite.setVisibility(getResources().getBoolean(R.bool.event_alarm_enabled) ? View.VISIBLE : View.GONE);
        favourite.setText(getString(UserDatabaseObjects.isFavourite("events_program", element.getId()) ? R.string.icon_heart_filled : R.string.icon_heart_empty));
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                // The current state is read from the icon text on screen, then the heart is
                // re-read from the database, so the icon shows what was actually stored; the alert
                // menu is refreshed afterwards.
                boolean isFavourite = textView.getText().toString().equals(getString(R.string.icon_heart_filled));
                UserDatabaseObjects.setFavourite(!isFavourite, "events_program", element.getId());
                ((TextView) v).setText(getString(UserDatabaseObjects.isFavourite("events_program", element.getId()) ? R.string.icon_heart_filled : R.string.icon_heart_empty));
                SOAlertMenuManager.get().update(WMEventProgramActivity.this);
            }
        });
        name.setText(element.getName());
        // The description is stored as HTML; it is reduced to plain text and trimmed, so
        // markup-only or whitespace-only content counts as empty and hides the view.
        String desc = Html.fromHtml(element.getDescription()).toString().trim();
        if (desc.length() > 0) {
            description.setText(desc);
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }

        List<events_program_lists_elements> allPeople = element.getEvents_program_lists_elementsList();

        if (element.getObjects() != null) {
            place.setText(element.getObjects().getName());
            placeLayout.setVisibility(View.VISIBLE);
        } else {
            placeLayout.setVisibility(View.GONE);
        }

        // peopleList is appended to, not replaced, and onItemClick indexes into it, so its order
        // must match the adapter's rows.
        if (allPeople.size() > 0) {
            peopleLayout.setVisibility(View.VISIBLE);
            // Padding is cleared before sizing, because setListViewHeightBasedOnChildren adds the
            // list's top and bottom padding to the height it computes.
            list.setPadding(0, 0, 0, 0);
            for (events_program_lists_elements single : allPeople) {
                peopleList.add(single.getLists_elements());
            }
            PeopleAdapter adapter = new PeopleAdapter(this, true);
            adapter.setData(peopleList);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
            setListViewHeightBasedOnChildren(list);
        } else {
            peopleLayout.setVisibility(View.GONE);
        }
    }

    // Sizes the list to the sum of its rows so it does not scroll on its own.
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // The height starts from the padding, adds each row measured unconstrained, then adds one
        // divider per gap between rows.
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                // Rows get wrap-content AbsListView params before measuring, so they are measured
                // as they would be inside the list.
                viewGroup.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so each row reports its
            // natural height.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With three rows of 50 px each and a 2 px divider, the height is 150 + 2 × 2 = 154 px,
        // plus padding.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private void setTime() {
        long currentTime = System.currentTimeMillis();

        // Milliseconds left until the start; the branches below pick the coarsest unit that fits
        // and peel off one unit at a time.
        long diff = startTime - currentTime;

        String timeDiff = "";

        // For a diff of 90,061,000 ms this gives days=1, hours=1, minutes=1, seconds=1, shown as
        // the day count plus "1:01:01". Because the test is strictly greater, a diff of exactly
        // one day falls to the next branch and shows "24:00:00".
        if (diff > DAY) {
            long days = diff / DAY;
            diff -= days * DAY;
            long hours = diff / HOUR;
            diff -= hours * HOUR;
            long minutes = diff / MINUTE;
            diff -= minutes * MINUTE;
            long seconds = diff / SECOND;

            timeDiff = days + " dni " + hours + ":" + getTwoDigits(minutes) + ":" + getTwoDigits(seconds);
        } else if (diff > HOUR) {
            long hours = diff / HOUR;
            diff -= hours * HOUR;
            long minutes = diff / MINUTE;
            diff -= minutes * MINUTE;
            long seconds = diff / SECOND;

            timeDiff = hours + ":" + getTwoDigits(minutes) + ":" + getTwoDigits(seconds);
        } else if (diff > MINUTE) {
            long minutes = diff / MINUTE;
            diff -= minutes * MINUTE;
            long seconds = diff / SECOND;

            timeDiff = minutes + ":" + getTwoDigits(seconds);
        } else if (diff > SECOND) {
            long seconds = diff / SECOND;
            timeDiff = Math.max(seconds, 0) + "s";
        } else { // update text and stop timer.
            hours.setText(element.getTimeFromTo(false));
            stopTimer();
            return;
        }

        // The countdown is appended on a second line under the time range.
        hours.setText(element.getTimeFromTo(false) + "\nstart" + " za " + timeDiff);
    }

    /**
     * Pads values 0–9 with a leading zero; 7 becomes "07" and 42 stays "42".
     */
    private String getTwoDigits(long number) {
        return number < 10 ? "0" + number : "" + number;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only logs the tapped person's id; position indexes peopleList, which setupViews filled
        // in adapter order.
        Log.d("clicked", "" + peopleList.get(position).getId());
    }

    public void setupStatusBarColor() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    public void startTimer() {
        timer = new Timer();
        initializeTimerTask();
        // A delay of 0 gives the first tick at once, so the countdown appears without waiting a
        // second.
        timer.schedule(timerTask, 0, SECOND);
    }

    private void stopTimer() {
        // The null check makes repeated calls harmless, which matters because setTime and
        // onDestroy can both stop the timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void setupBackArrow() {
        setSupportActionBar(toolbar);
        MaterialMenuDrawable drawable = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        // The X icon state gives the toolbar's navigation button a close glyph; tapping it goes
        // through onBackPressed.
        drawable.setIconState(MaterialMenuDrawable.IconState.X);

        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the resolved id so onCreate can restore it before it falls back to the intent.
        outState.putLong(OBJECT, idItem);
        super.onSaveInstanceState(outState);
    }
}
