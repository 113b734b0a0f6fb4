/*
 * Supplies one page fragment per event to a ViewPager and keeps weak references to the live
 * fragments by position. instantiateItem records each fragment the pager shows, and destroyItem
 * forgets it. getFragment reuses a recorded fragment that is still reachable before building a new
 * one from the event's id.
 */
package pl.wm.coreguide.modules.events;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import pl.wm.database.events;

public class EventsPagerAdapter<T extends events> extends FragmentStatePagerAdapter {

    private SparseArray<WeakReference<Fragment>> fragments = new SparseArray<>();

    private List<T> list;

    public EventsPagerAdapter(FragmentManager fm, List<T> list) {
            super(fm);
        this.list = list;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, new WeakReference<>(f));
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public Fragment getItem(final int position) {
        return getFragment(position);
    }

    /**
     * Only empties the cache; fragments already held by the pager are not touched, and later
     * getItem calls build fresh ones.
     */
    public void removePages() {
        fragments.clear();
    }

    public T getItemAt(final int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Get the Fragment by position
     *
     * @param position tab position of the fragment
     * @return the cached fragment, or a new one for the event at that position
     */
    private Fragment getFragment(final int position) {
        WeakReference<Fragment> ref = fragments.get(position);
        Fragment fragment = ref != null ? ref.get() : null;
        // A missing entry and one already cleared by the garbage collector both give null; e.g. if
        // position 3 was destroyed earlier, a new fragment is made for list item 3.
        if (fragment == null) {
            T element = getItemAt(position);
            fragment = getEventFragment(element.getId());
        }
        return fragment;
    }

    protected Fragment getEventFragment(final long id) {
        return WMEventSingleWebMixedFragment.newInstance(id);
    }
}
