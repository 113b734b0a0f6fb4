/*
 * Serves one fragment page per element of a list of list elements, picking the fragment class from
 * the element's list type. FragmentStatePagerAdapter creates and restores the pages. Fragments it
 * instantiates are cached per position through weak references, so getItem can reuse one that is
 * still alive.
 */
package pl.wm.coreguide.modules.lists;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import pl.wm.database.lists_elements;

public class ListElementsPagerAdapter<T extends lists_elements> extends FragmentStatePagerAdapter {

    //---------------------------------------- Variables ----------------------------------------//

    private SparseArray<WeakReference<Fragment>> fragments = new SparseArray<>();
    /**
     * Only the reference is kept, and getCount reads its size on each call.
     */
    private List<T> list;

    //---------------------------------- Init ----------------------------------//

    public ListElementsPagerAdapter(FragmentManager fm, List<T> list) {
        super(fm);
        this.list = list;
    }

    //---------------------------------- Overrides ----------------------------------//

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either restores the fragment for this position or builds it through
        // getItem. The weak reference lets getFragment hand back the same instance later without
        // keeping it alive.
        final Fragment f = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, new WeakReference<>(f));
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The cache entry is dropped with the page, so a destroyed fragment is not handed out
        // again.
        fragments.remove(position);
    }

    //---------------------------------- Abstracts ----------------------------------//

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    //---------------------------------- Functions ----------------------------------//


    public void removePages() {
        // Only the weak cache is cleared; fragments the FragmentManager already holds stay where
        // they are.
        fragments.clear();
    }

    /**
     * This is List.get, so an out-of-range position throws IndexOutOfBoundsException.
     */
    public T getItemAt(int position) { return list.get(position); }

    @Override
    public int getCount() {
        return list.size();
    }

    //---------------------------------- Privates ----------------------------------//

    private Fragment getFragment(int position) {
        // For example, if position 3 was cached but its fragment has been collected, ref.get()
        // returns null and a new fragment is built from list.get(3).
        final WeakReference<Fragment> ref = fragments.get(position);
        Fragment fragment = (ref != null) ? ref.get() : null;
        if (fragment == null) {
            T element = getItemAt(position);
            fragment = getElementFragment(element);
        }
        return fragment;
    }

    private Fragment getElementFragment(lists_elements element) {
        // Elements whose list is percent-type get WMListElementPercentageWebFragment, and all
        // others get WMListElementFragment; both are built from the element id alone.
        return (element.getLists().isPercentType()) ? WMListElementPercentageWebFragment.newInstance(element.getId()) : WMListElementFragment.newInstance(element.getId());
    }

}
