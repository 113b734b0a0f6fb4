/*
 * Builds a home screen from three menu lists: an auto-scrolling pager of slider pages, a button
 * grid and a row of footer buttons. bind caches the views, and setupViews (also reached through
 * refreshList) fills the grid via setupAdapter and sizes the slider as a fraction of the screen
 * below the status bar and toolbar. It then posts a pass that caps the footer height and stretches
 * the menu container over the space left. onResume and onPause start and stop auto-scroll, tracked
 * in isAutoScrolling, and onPause stores the visible page in the static index for the next
 * setupViews. Grid taps go to the activity's clickMain, and footer taps go to onMenuClicked by
 * menu id.
 */
package pl.wm.coreguide.modules.home;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.menus;
import pl.wm.mobilneapi.ui.views.ExpandedHeaderGridView;

public class WMHomeFragment extends WMBaseHomeFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = "WMHomeFragment";
    /**
     * Delay in milliseconds between automatic page changes, applied only when the slider has at
     * least one page.
     */
    protected static final long INTERVAL = 4000L;
    public static final String TITLE = "WMHomeFragment.TITLE";
    public static final String SUBTITLE = "WMHomeFragment.SUBTITLE";
    protected ExpandedHeaderGridView mainMenuList;
    protected AutoScrollViewPager sliderMenuPager;
    protected MenusPagerAdapter<menus> sliderAdapter;
    protected CircleIndicator sliderIndicator;
    protected LinearLayout footerMenuLayout;
    /**
     * Set true wherever startAutoScroll is called here and false on stopAutoScroll; onResume
     * starts scrolling only while it is false, so a start already made in setupViews is not
     * repeated.
     */
    protected boolean isAutoScrolling;
    protected RelativeLayout menuParent;
    protected ScrollView listParent;
    protected HomeButtonsAdapter<menus> listAdapter;
    /**
     * Static, so it is shared by every instance: the page visible at the last onPause, reapplied
     * by setupViews only while it is below the new page count.
     */
    protected static int index = 0;

    /**
     * Title and subtitle travel in the arguments; onCreate copies them only into fields that are
     * still null, so values already set win.
     */
    public static WMHomeFragment newInstance(String title, String subtitle) {
        WMHomeFragment result = new WMHomeFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (title == null)
                title = getArguments().getString(TITLE, null);
            if (subtitle == null)
                subtitle = getArguments().getString(SUBTITLE, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isAutoScrolling) {
            sliderMenuPager.startAutoScroll();
            isAutoScrolling = true;
        }
    }

    @Override
    protected void bind(View view) {
        mainMenuList = (ExpandedHeaderGridView) view.findViewById(R.id.list);
        sliderMenuPager = (AutoScrollViewPager) view.findViewById(R.id.slider);
        sliderIndicator = (CircleIndicator) view.findViewById(R.id.sliderIndicator);
        footerMenuLayout = (LinearLayout) view.findViewById(R.id.bottom_menu);
        menuParent = (RelativeLayout) view.findViewById(R.id.menuParent);
        listParent = (ScrollView) view.findViewById(R.id.scrollview);
    }

    @Override
    public void refreshList() {
        setupViews();
    }

    @Override
    protected void setupAdapter() {
        // The same count goes to the adapter factory and to the grid, so a subclass overriding
        // getColumnCount changes both.
        int numColumns = getColumnCount();
        listAdapter = getHomeButtonsAdapter(numColumns);
        listAdapter.setData(getMainMenu());
        mainMenuList.setAdapter(listAdapter);
        mainMenuList.setNumColumns(numColumns);
        mainMenuList.setOnItemClickListener(this);
    }

    protected int getColumnCount() {
        return 2;
    }

    /**
     * The default ignores columns and always builds a GRID adapter; subclasses may override it to
     * use the count.
     */
    protected HomeButtonsAdapter<menus> getHomeButtonsAdapter(int columns) {
        return new HomeButtonsAdapter<>(getActivity(), HomeButtonsAdapter.Type.GRID);
    }

    /**
     * Share of the usable height (display height minus status bar and toolbar) given to the
     * slider.
     */
    protected float getSliderScreenHeight() {
        return 0.4f;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setupViews() {
        Log.d("setupViews", "home");
        setupAdapter();
        float screenHeight;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        screenHeight -= getStatusBarHeight();
        screenHeight -= getToolbarHeight();
        ViewGroup.LayoutParams p = sliderMenuPager.getLayoutParams();
        // Example: a 1920 px display with a 72 px status bar and a 168 px toolbar leaves 1680 px,
        // so the slider gets 0.4 × 1680 = 672 px.
        p.height = (int) (getSliderScreenHeight() * screenHeight);
        sliderMenuPager.setLayoutParams(p);
        // A new adapter is built on every call; it uses the child fragment manager, so the page
        // fragments belong to this fragment.
        sliderAdapter = new MenusPagerAdapter<>(getChildFragmentManager(), (BaseActivity) getActivity());
        sliderAdapter.setData(getSliderMenu());
        sliderMenuPager.setAdapter(sliderAdapter);
        // With no pages the pager is made INVISIBLE rather than GONE, so it still takes its
        // computed height in the layout.
        if (sliderAdapter.getCount() > 0) {
            sliderMenuPager.setInterval(INTERVAL);
            sliderMenuPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
            sliderMenuPager.startAutoScroll();
            isAutoScrolling = true;
            sliderMenuPager.setVisibility(View.VISIBLE);
        } else {
            sliderMenuPager.setVisibility(View.INVISIBLE);
        }
        // The dot indicator appears only for two or more pages; with one page or none it is GONE.
        if (sliderAdapter.getCount() > 1) {
            sliderIndicator.setViewPager(sliderMenuPager);
            sliderIndicator.setVisibility(View.VISIBLE);
        } else {
            sliderIndicator.setVisibility(View.GONE);
        }
        // index may come from an earlier instance that had more pages, so it is applied only when
        // it is a valid position.
        if(index<sliderAdapter.getCount()){
            sliderMenuPager.setCurrentItem(index);
        }
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) mainMenuList.getLayoutParams();
        // The grid is centered when the slider has pages, and aligned to the bottom otherwise; the
        // rule of an earlier setup with the other case is dropped.
        rp.removeRule(sliderAdapter.getCount() > 0 ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.CENTER_IN_PARENT);
        rp.addRule(sliderAdapter.getCount() > 0 ? RelativeLayout.CENTER_IN_PARENT : RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainMenuList.setLayoutParams(rp);
        // fillFooterLayout resets the footer height to WRAP_CONTENT, so the posted pass below
        // reads the height of the new content.
        fillFooterLayout(getFooterMenu());
        final float finalScreenHeight = screenHeight;
        // Posting defers the measuring until after layout has given the footer a height; isAdded
        // skips the work if the fragment was detached in the meantime.
        footerMenuLayout.post(new Runnable() {
            @Override
            public void run() {
                if (WMHomeFragment.this.isAdded()) {
                    float maxFooterHeight = getResources().getDimension(R.dimen.home_footer_item_size) + 2 * getResources().getDimension(R.dimen.home_footer_item_margin);
                    ViewGroup.LayoutParams p = footerMenuLayout.getLayoutParams();
                    // Example: a 56 px item with 8 px margins caps the footer at 56 + 2 × 8 = 72
                    // px, even if the wrapped content measured taller.
                    p.height = Math.min((int) maxFooterHeight, footerMenuLayout.getHeight());
                    footerMenuLayout.setLayoutParams(p);
                    // These values come from layout params, not from measured sizes; a params
                    // height of MATCH_PARENT or WRAP_CONTENT enters the sums as its negative
                    // constant.
                    float listHeight = mainMenuList.getLayoutParams().height,
                        sliderHeight = sliderMenuPager.getLayoutParams().height,
                        footerHeight = footerMenuLayout.getLayoutParams().height,
                        allHeight = listHeight + sliderHeight + footerHeight;
                    // Space left for the menu container after the footer and the slider, e.g. 1680
                    // − 72 − 672 = 936 px.
                    float parentHeight = finalScreenHeight - footerHeight -sliderHeight;
                    Log.d("setupviews1", allHeight + " " + finalScreenHeight + " " + sliderHeight + " " +
                        listHeight  + " " + footerHeight  + " " +parentHeight);
                    // When the parts together exceed the screen, the list's vertical padding drops
                    // to the spacing value, listHeight shrinks by twice the difference, and the
                    // scroll view returns to the top.
                    if (allHeight > finalScreenHeight) {
                        float verticalPadding = getResources().getDimension(R.dimen.home_list_vertical_padding);
                        float spacing = getResources().getDimension(R.dimen.home_list_spacing);
                        float horizontalPadding = getResources().getDimension(R.dimen.home_list_horizontal_padding);
                        float paddingDiff = 2 * (verticalPadding - spacing);
                        if (paddingDiff > 0) {
                            mainMenuList.setPadding((int) horizontalPadding, (int) spacing, (int) horizontalPadding, (int) spacing);
                            listHeight -= paddingDiff;
                        }
                        listParent.scrollTo(0, 0);
                    }
                    // A shorter list stretches menuParent to exactly parentHeight, so the grid's
                    // centre or bottom rule acts within the whole free area.
                    if (listHeight < parentHeight) {
                        p = menuParent.getLayoutParams();
                        listHeight = parentHeight;
                        p.height = (int) parentHeight;
                        menuParent.setLayoutParams(p);

                    }
                    Log.d("setupviews2", allHeight + " " + finalScreenHeight + " " + sliderHeight + " " +
                        listHeight  + " " + footerHeight  + " " +parentHeight);
                }
            }
        });
    }


    /**
     * Rebuilds the footer from scratch. Each menu gets its own row with weight 1, so the items
     * share the footer equally, and showFooterText picks the layout with text or the icon-only
     * layout. The clickable parent view carries the menu id as its tag, which onClick turns back
     * into a menu.
     */
    private void fillFooterLayout(List<menus> footerMenu) {
        DisplayImageOptions imageOptions = SOImageConfiguration.memCache(R.color.transparent);
        footerMenuLayout.removeAllViews();
        ViewGroup.LayoutParams p = footerMenuLayout.getLayoutParams();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        footerMenuLayout.setLayoutParams(p);
        for (menus item : footerMenu) {
            LinearLayout row = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            row.setLayoutParams(params);
            row.setGravity(Gravity.CENTER);
            View child = getActivity().getLayoutInflater().inflate(showFooterText() ? R.layout.row_home_footer_item : R.layout.row_home_footer_icon_item, row);
            View parent = child.findViewById(R.id.parent);
            parent.setTag(item.getId());
            parent.setOnClickListener(this);
            ImageView image = ((ImageView) child.findViewById(R.id.image));
            if (showFooterIcon()) {
                // Items without an image get the theme button background instead of a loaded
                // image.
                if (item.hasImage())
                    ImageLoader.getInstance().displayImage(item.getImageUrl(), image, imageOptions);
                else
                    image.setBackgroundResource(R.drawable.button_app_theme);
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }
            // The title is set only when showFooterText chose the layout with text.
            if (showFooterText()) {
                TextView title = ((TextView) child.findViewById(R.id.title));
                title.setText(item.getName());
            }
            footerMenuLayout.addView(row);
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        sliderMenuPager.stopAutoScroll();
        isAutoScrolling = false;
        // Remembers the visible page so that the next setupViews can restore it.
        index = sliderMenuPager.getCurrentItem();
    }

    @Override
    public void onDestroyView() {
        // The pager's views and the adapter's pages are cleared first; setting the adapter to null
        // and back makes the pager reload from the emptied adapter before the view goes away.
        sliderMenuPager.removeAllViews();
        sliderAdapter.removePages();
        sliderMenuPager.setAdapter(null);
        sliderMenuPager.setAdapter(sliderAdapter);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Each header view takes a whole row of numColumns slots. With one header and two columns,
        // item 0 arrives as position 2, and taps on the header give negative positions, which are
        // ignored.
        int headerCount = mainMenuList.getHeaderViewCount() * mainMenuList.getNumColumns();
        int position = i - headerCount;
        if (getActivity() != null && position >= 0)
            if (!(getActivity() instanceof BaseActivity))
                Log.e(TAG, getActivity().getClass().getSimpleName() + " must implement BaseActivity");
            else ((BaseActivity) getActivity()).clickMain(listAdapter.getItem(position));
    }

    @Override
    public void onClick(View view) {
        // The tag is the menu id set in fillFooterLayout; an id with no matching menu gives null
        // and the tap is skipped.
        menus m = CustomMObjects.getMenu((Long) view.getTag());
        if (m != null && getActivity() != null)
            ((BaseActivity) getActivity()).onMenuClicked(m);
    }
}
