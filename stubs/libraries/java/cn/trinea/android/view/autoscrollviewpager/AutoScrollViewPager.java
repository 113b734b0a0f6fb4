/*
 * Stand-in for the cn.trinea android-auto-scroll-view-pager library, which no registry serves: a
 * support ViewPager that turns to the next page on a timer. Written from the calls in
 * pl.wm.coreguide.modules.home.WMHomeFragment, WMHomeSliderFragment and pl.wm.luxdom.LHomeFragment.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * Once started, moves one page on every interval and from the last page back to the first. A
 * finger on the pager holds the timer until it is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

    /** A swipe past the first or last page does nothing. */
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    /** A swipe past the first or last page is left to the parent view. */
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    private static final long DEFAULT_INTERVAL = 1500L;

    private long interval = DEFAULT_INTERVAL;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean autoScrolling;
    private float touchDownX;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScrolling = true;
        removeCallbacks(nextPage);
        postDelayed(nextPage, interval);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        removeCallbacks(nextPage);
    }

    /** Milliseconds between two page turns; a running timer keeps its pending turn. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** One of the SLIDE_BORDER_MODE_ values. */
    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                removeCallbacks(nextPage);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (autoScrolling) {
                    startAutoScroll();
                }
                break;
            default:
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && getAdapter() != null) {
            float dx = ev.getX() - touchDownX;
            boolean pastBorder = (getCurrentItem() == 0 && dx > 0)
                    || (getCurrentItem() == getAdapter().getCount() - 1 && dx < 0);
            ViewParent parent = getParent();
            if (pastBorder && parent != null) {
                // The pager asks its parent not to intercept while it drags; past a border it
                // withdraws that so the parent can take the swipe.
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return handled;
    }
}
