/*
 * Adds a toolbar action to the home screen that slides the slider pager up out of view and back,
 * fading the page indicator along with it. The action is added only when the slider menu has
 * entries, and refreshList invalidates the options menu so the action follows data changes.
 * sliderShown holds the current state, and an animation end listener stops auto-scroll once the
 * slider is hidden and restarts it once it is shown.
 */
package pl.wm.coreguide.modules.home;

import android.animation.Animator;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.view.AnimationEndListener;

public class WMHomeSliderFragment extends WMHomeFragment {
    public static final String TAG = "WMHomeSliderFragment";
    public static final String TITLE = "WMHomeSliderFragment.TITLE";
    public static final String SUBTITLE = "WMHomeSliderFragment.SUBTITLE";
    /**
     * Item id of the toggle action, matched in onOptionsItemSelected.
     */
    private static final int TOOLBAR_HIDE_SLIDER = 339;

    private boolean sliderShown = true;


    public static WMHomeSliderFragment newInstance(String title, String subtitle) {
        WMHomeSliderFragment result = new WMHomeSliderFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        if(getSliderMenu().size()>0)
            SOToolbarMenuHelper.addMenu(menu, getContext(), TOOLBAR_HIDE_SLIDER, R.string.toolbar_action_slider_toggle, SOFont.Icon.sod_restart, isToolbarTransparent());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == TOOLBAR_HIDE_SLIDER) {
            toggleSlider();
        } else result = super.onOptionsItemSelected(item);
        return result;
    }

    private void toggleSlider() {
        // Moves the pager's y over 500 ms to minus its height when shown, hiding it above the top,
        // or back to 0. The listener gets the new state, so auto-scroll changes only after the
        // motion ends. sliderShown flips at once, so a second tap during the animation reverses
        // it.
        sliderMenuPager.animate().setDuration(500).y(sliderShown ? -sliderMenuPager.getHeight() : 0).setListener(getAnimationListener(!sliderShown)).start();
        sliderIndicator.animate().setDuration(500).alpha(!sliderShown ? 1f : 0).start();
        sliderShown = !sliderShown;
    }

    private AnimationEndListener getAnimationListener(final boolean shown) {
        return new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (shown) {
                    sliderMenuPager.startAutoScroll();
                    isAutoScrolling = true;
                } else {
                    sliderMenuPager.stopAutoScroll();
                    isAutoScrolling = false;
                }
            }
        };
    }

    @Override
    public void refreshList() {
        super.refreshList();
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }
}
