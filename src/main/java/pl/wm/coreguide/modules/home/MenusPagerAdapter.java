/*
 * Pager adapter with one WMMenusSliderFragment per menu element, each built from the element's id
 * and the shared click callback. Live page fragments are tracked by position through weak
 * references, kept in step by instantiateItem and destroyItem, so getFragment returns the existing
 * page and creates a new one only when none is alive.
 */
package pl.wm.coreguide.modules.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.wm.database.menus;

public class MenusPagerAdapter<T extends menus> extends FragmentStatePagerAdapter {

    private MenuClickListener callback;
    /**
     * Weak references let page fragments be garbage-collected once nothing else refers to them,
     * without this map keeping them alive.
     */
    private SparseArray<WeakReference<Fragment>> fragments = new SparseArray<>();
    public ArrayList<T> list = new ArrayList<>();

    public MenusPagerAdapter(FragmentManager fm, MenuClickListener callback) {
        super(fm);
        this.callback = callback;
    }

    public void setData(List<T> list) {
        this.list.clear();
        // The cache is cleared with the data, since positions then refer to different elements;
        // callers still need notifyDataSetChanged.
        fragments.clear();
        this.list.addAll(list);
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
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public void removePages() {
        this.fragments.clear();
    }

    public T getItemAt(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public Fragment getFragment(int position) {
        WeakReference<Fragment> ref = fragments.get(position);
        // A cleared or collected reference both read as null and lead to a freshly created
        // fragment.
        final Fragment fragment = ref != null ? ref.get() : null;

        if (fragment == null) {
            final T element = getItemAt(position);

            return WMMenusSliderFragment.newInstance(element.getId(), callback);
        }
        return fragment;
    }
}
