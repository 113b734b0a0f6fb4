/*
 * Pages through list elements, with one page per element built by ListElementsPagerAdapter.
 * Without a list id it shows only the chosen element. With a list id it shows the list's
 * type-sorted elements for the category. Selecting a page sets the toolbar title and rebuilds the
 * options menu. The menu offers an add-to-calendar item while the current element's event date is
 * in the future. The title and subtitle read the current page from the adapter, so they depend on
 * setupViews having run.
 */
package pl.wm.coreguide.modules.lists;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.data.MObjects;

public class WMListElementPagerFragment extends SODrawerBaseFragment {
    public static final String TAG = WMListElementPagerFragment.class.getSimpleName();
    public static final String LIST = TAG + ".LIST";
    public static final String ELEMENT = TAG + ".ELEMENT";
    public static final String CATEGORY = TAG + ".CATEGORY";
    /**
     * Menu item id, matched again in onOptionsItemSelected.
     */
    private static final int TOOLBAR_CALENDAR = 260;

    private ViewPager viewPager;
    private ListElementsPagerAdapter pagerAdapter;

    private List<lists_elements> elements;
    private lists_elements element;
    /**
     * Long.MIN_VALUE means the argument was absent; for listId this selects single-element mode.
     */
    private long listId = Long.MIN_VALUE;
    private long elementId = Long.MIN_VALUE;
    private long categoryId = Long.MIN_VALUE;

    public static WMListElementPagerFragment newInstance(long listId, long elementId, long categoryId) {
        WMListElementPagerFragment result = new WMListElementPagerFragment();
        Bundle bundle = new Bundle(3);
        bundle.putLong(LIST, listId);
        bundle.putLong(ELEMENT, elementId);
        bundle.putLong(CATEGORY, categoryId);
        result.setArguments(bundle);
        return result;
    }

    /**
     * Leaves LIST unset, so isSingleElement is true and the pager holds just this element.
     */
    public static WMListElementPagerFragment newInstance(long elementId) {
        WMListElementPagerFragment result = new WMListElementPagerFragment();
        Bundle bundle = new Bundle(1);
        bundle.putLong(ELEMENT, elementId);
        result.setArguments(bundle);
        return result;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listId = getArguments().getLong(LIST, Long.MIN_VALUE);
            elementId = getArguments().getLong(ELEMENT, Long.MIN_VALUE);
            categoryId = getArguments().getLong(CATEGORY, Long.MIN_VALUE);
        }
        // After this line categoryId is never Long.MIN_VALUE, so in list mode getListElements
        // passes it, as -1 when absent, to getCommunityListElements.
        if (categoryId == Long.MIN_VALUE) {
            categoryId = -1;
        }
        // The element is loaded before the list, so single mode can wrap it and setupViews can
        // find its index.
        element = MObjects.getListElement(elementId);
        elements = getListElements(element);
        setHasOptionsMenu(true);
    }


    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt from scratch each time, so invalidateOptionsMenu on a page change
        // adds or drops the calendar item for the new page.
        menu.clear();
        lists_elements element = getCurrentItem();
        // Only future events qualify; an element dated yesterday gets no calendar item.
        if (element != null && element.getEvent_date() != null && element.getEvent_date().after(new Date())) {
            SOToolbarMenuHelper.addMenu(menu, getContext(), TOOLBAR_CALENDAR, R.string.event_add_calendar, SOFont.Icon.sod_calendar);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == TOOLBAR_CALENDAR) {
          lists_elements element = getCurrentItem();
          // The event date is known to be non-null because the item is only added when it is set.
          long eventMs = element.getEvent_date().getTime();

          SOHelper.openCalendar(getContext(), eventMs, element.getName()      , element.getSpannedDescription());
          handled = true;
        } else {
          handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_pager, container, false);
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    private List<lists_elements> getListElements(lists_elements selected) {
        // In single mode the fixed-size list holds only the selected element.
        return isSingleElement() ? Arrays.asList(new lists_elements[]{selected}) :
                (categoryId == Long.MIN_VALUE ? CustomMObjects.getList(listId).getTypeSorted() :
                        CustomMObjects.getList(listId).getTypeSorted(MObjects.getCommunityListElements(listId, categoryId)));
    }

    private boolean isSingleElement() {
        return listId == Long.MIN_VALUE;
    }

    private void setupViews() {
        // The adapter is kept in a field for getCurrentItem and onDestroyView.
        viewPager.setAdapter(pagerAdapter = new ListElementsPagerAdapter<>(getChildFragmentManager(), elements));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int position) {
                WMListElementPagerFragment.this.onPageSelected(position);
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });
        if (element != null) {
            // The pager starts at page 0, so moving to index 0 fires no page change.
            // onPageSelected is called directly so that the title and menu are still set.
            int index = elements.indexOf(element);
            viewPager.setCurrentItem(index);
            if (index == 0) {
                onPageSelected(0);
            }
        }
    }

    protected void onPageSelected(int position) {
        // The list name becomes the title and the element name the subtitle.
        setToolbarTitle(elements.get(position).getLists().getName(), elements.get(position).getName());
        if(getActivity() != null) getActivity().invalidateOptionsMenu();
    }

    @Override public void onDestroyView() {
        viewPager.removeAllViews();
        pagerAdapter.removePages();
        viewPager.setAdapter(null);
        viewPager.setAdapter(pagerAdapter);
        super.onDestroyView();
    }

    @Override public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.X;
    }

    /**
     * Single mode shows the element name as title with no subtitle. List mode shows the list name
     * above the element name.
     */
    @Override public String getTitle() {
        return isSingleElement() ? getCurrentItemName() :   getCurrentListName();
    }

    @Override public String getSubtitle() {
        return isSingleElement() ? null :  getCurrentItemName();
    }

    /**
     * Reads the element at the pager's current position from the adapter.
     */
    private lists_elements getCurrentItem(){
        return pagerAdapter.getItemAt(viewPager.getCurrentItem());
    }
    private String getCurrentItemName() {
        return getCurrentItem().getName();
    }
    private String getCurrentListName(){
        return getCurrentItem().getLists().getName();
    }
}
