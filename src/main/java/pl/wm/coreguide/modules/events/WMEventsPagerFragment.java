/*
 * Pages through events in a ViewPager, showing either a single event or every event under a list
 * name. The arguments decide the mode: without a list name, only the event looked up by id is
 * shown; otherwise all events are paged, and the pager opens at that event. Each page selection
 * rewrites the toolbar title and subtitle and rebuilds the options menu, and the toolbar uses the
 * X mode. getTitle and getSubtitle read the pager's current item, so they depend on the views that
 * onCreateView sets up.
 */
package pl.wm.coreguide.modules.events;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.database.events;

public class WMEventsPagerFragment extends SODrawerBaseFragment {
    public static final String TAG = "WMEventsPagerFragment";

    public static final String LISTNAME = "WMEventsPagerFragment.LISTNAME";
    public static final String ELEMENT = "WMEventsPagerFragment.ELEMENT";

    private ViewPager viewPager;
    private EventsPagerAdapter pagerAdapter;
    /**
     * Long.MIN_VALUE marks that no element id was passed.
     */
    private long elementId = Long.MIN_VALUE;
    private String listName;
    private events element;

    /**
     * Built once in onCreate and shared by the pager adapter, the indexOf lookup and
     * onPageSelected, so positions agree across all three.
     */
    protected List<events> elements;

    public static WMEventsPagerFragment newInstance(String listName, long element) {
        WMEventsPagerFragment fragment = new WMEventsPagerFragment();
        Bundle args = new Bundle(2);
        args.putString(LISTNAME, listName);
        args.putLong(ELEMENT, element);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Leaving out the list name puts the fragment in single-element mode.
     */
    public static WMEventsPagerFragment newInstance(long element) {
        WMEventsPagerFragment fragment = new WMEventsPagerFragment();
        Bundle args = new Bundle(1);

        args.putLong(ELEMENT, element);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            listName = getArguments().getString(LISTNAME, null);
            elementId = getArguments().getLong(ELEMENT, Long.MIN_VALUE);
        }

        // The lookup runs even when no id was given, in which case it uses Long.MIN_VALUE.
        element = CustomMObjects.getEvent(elementId);

        elements = getEvents(element);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items already in the menu are dropped before super runs, so only what super adds
        // remains.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_pager, container, false);
        bind(view);
        setupViews();

        return view;
    }

    private void bind(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    private List<events> getEvents(events element) {
        // In single mode, the list holds just the looked-up element as one page; otherwise every
        // event is paged, whichever one was opened.
        if (isSingleElement()) {
            return Arrays.asList(element);
        }

        return CustomMObjects.getAllEvents();
    }

    private boolean isSingleElement() {
        return listName == null;
    }

    private void setupViews() {
        pagerAdapter = getPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                WMEventsPagerFragment.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (element != null) {
            // With the full list, the pager starts on the opened event, for example index 3 when
            // it is the fourth event.
            int index = elements.indexOf(element);

            viewPager.setCurrentItem(index);

            // Selecting the already current first page fires no listener callback
            if (index == 0) {
                onPageSelected(0);
            }
        }
    }

    protected EventsPagerAdapter<?> getPagerAdapter() {
        return new EventsPagerAdapter<pl.wm.database.events>(getChildFragmentManager(), elements);
    }

    /**
     * The page's event name becomes the toolbar subtitle under the list name, or the title in
     * single mode, as getTitle and getSubtitle describe. The options menu is rebuilt for each
     * selected page.
     */
    protected void onPageSelected(int position) {
        String name = elements.get(position).getName();
        setToolbarTitle(isSingleElement() ? name : listName, isSingleElement() ? null : name);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onDestroyView() {
        // Pages are removed from the adapter, and the adapter is detached and reattached before
        // super.onDestroyView, so the same adapter object stays set on the pager.
        viewPager.removeAllViews();
        pagerAdapter.removePages();
        viewPager.setAdapter(null);
        viewPager.setAdapter(pagerAdapter);
        super.onDestroyView();
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.X;
    }

    @Override
    public String getTitle() {
        return isSingleElement() ? getCurrentItemName() : listName;
    }

    @Override
    public String getSubtitle() {
        return isSingleElement() ? null : getCurrentItemName();
    }

    /**
     * Reads the adapter item at the pager's current index, so it needs onCreateView to have
     * created both the pager and its adapter.
     */
    private String getCurrentItemName() {
        return pagerAdapter.getItemAt(viewPager.getCurrentItem()).getName();
    }
}
