/*
 * Shows a list of events in a RecyclerView with an empty-state placeholder, and supplies the
 * adapter and the RecyclerView to the abstract events fragment it extends. newInstance stores a
 * title and a subtitle in the arguments, and onCreate reads them back before calling super.
 * Tapping a row asks the hosting BaseActivity to open that event under this list's title. Tapping
 * a location starts a geo search intent. While started, the fragment is registered with the
 * activity as a back-press listener, and when the screen comes back the toolbar shows this title
 * in arrow mode.
 */
package pl.wm.coreguide.modules.events;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.interfaces.DrawerFragmentInterface;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.database.events;
import pl.wm.mobilneapi.ui.controllers.fragments.AbstractEventsFragment;
import pl.wm.mobilneapi.ui.controllers.interfaces.OnViewHolderClicked;

public class WMEventsListFragment extends AbstractEventsFragment implements OnViewHolderClicked<events>,
        DrawerFragmentInterface, EventAdapter.OnLocationClicked {
    public static final String TAG = "WMEventsListFragment";

    public static final String TITLE = "WMEventsListFragment.TITLE";
    public static final String SUBTITLE = "WMEventsListFragment.SUBTITLE";

    private String title;
    private String subtitle;

    private TextView placeholder;
    private RecyclerView recyclerView;

    /**
     * Values travel through the arguments Bundle because the system restores arguments when it
     * recreates the fragment, which it does not do for constructor parameters.
     */
    public static WMEventsListFragment newInstance(String title, String subtitle) {
        WMEventsListFragment fragment = new WMEventsListFragment();
        Bundle args = new Bundle(2);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onBackOnScreen() {
        // getSubtitle returns null, so this call sets only the title and clears any subtitle.
        setToolbarTitle(getTitle(), getSubtitle());
        displayToolbarMode();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // When there are no arguments or a key is absent, title and subtitle stay null.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setItems(List<events> items) {
        super.setItems(items);
        refreshPlaceholder();
    }

    private void showPlaceholder(boolean visible) {
        // setItems can run before onCreateView has bound the views, so a null placeholder is
        // skipped here and onCreateView refreshes it afterwards.
        if (placeholder != null) {
            placeholder.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshPlaceholder() {
        showPlaceholder(itemsList.size() == 0);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_events_list, container, false);
        bind(view);

        // Items loaded before the view existed are reflected here, now that the placeholder is
        // bound.
        refreshPlaceholder();

        return view;
    }

    private void bind(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        placeholder = (TextView) view.findViewById(R.id.placeholder);
    }

    @Override
    protected RecyclerView.Adapter setupAdapter() {
        // The fragment is passed in as the location-click listener and, on the next line, set as
        // the row-click listener.
        EventAdapter adapter = new EventAdapter(itemsList, this);
        adapter.setOnViewHolderClicked(this);

        return adapter;
    }

    @Override
    protected RecyclerView recyclerView() {
        return recyclerView;
    }

    @Override
    protected RecyclerView.ItemDecoration setupItemDecorator() {
        // Returning null supplies no item decoration to the base class.
        return null;
    }

    @Override
    public void onItemClicked(int position, events item, View view) {
        Activity activity = getActivity();
        // The activity receives only the event id, together with this list's title.
        if (activity != null) {
            ((BaseActivity) activity).setupEventView(getTitle(), item.getId());
        }
    }

    @Override
    public void displayToolbarMode() {
        DrawerManager.getInstance().displayToolbarMode(getToolbarMode());
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.ARROW;
    }

    @Override
    public void setToolbarTitle(String title, String subtitle) {
        // The context must be an AppCompatActivity, and without a support action bar nothing
        // changes. A null value clears the title or subtitle instead of being styled through
        // SOHelper.actionBarText.
        ActionBar ab = ((AppCompatActivity) getContext()).getSupportActionBar();
        if (ab != null) {
            if (title == null) {
                ab.setTitle(null);
            } else {
                ab.setTitle(SOHelper.actionBarText(getContext(), title, false, true));
            }
            if (subtitle == null) {
                ab.setSubtitle(null);
            } else {
                ab.setSubtitle(SOHelper.actionBarText(getContext(), subtitle, false, false));
            }
        }
    }

    @Override
    public void registerBackPressListener() {
        // The listener is registered only with a BaseActivity host and any other host is left
        // alone; unregisterBackPressListener applies the same check.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.registerBackPressListener(this);
        }
    }

    @Override
    public void unregisterBackPressListener() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.unregisterBackPressListener(this);
        }
    }

    @Override
    public void onLocationClicked(String placeName) {
        // The place name is URL-encoded into a geo URI query with 0,0 coordinates, so "Old Town"
        // becomes q=Old%20Town. A null name does nothing.
        if (placeName != null) {
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(placeName));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering in onStart and removing in onStop keeps the listener attached only while the
        // fragment is started.
        registerBackPressListener();
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterBackPressListener();
    }
}
