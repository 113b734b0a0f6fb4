/*
 * Supplies one GalleryPhotoFragment per image URL to the gallery ViewPager. It keeps weak
 * references to the fragments it has instantiated, indexed by position, so getItem can reuse one
 * that is still alive. Only the first fragment created for the selected position is built as a
 * transition instance, and mTransitionLaunched records that this has happened.
 */
package pl.wm.luxdom.modules.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> mImagesList;
    private SparseArray<WeakReference<Fragment>> mFragmentsArray = new SparseArray<>();
    /**
     * Set once the selected page's fragment is built, so if that page is created again it gets a
     * plain instance and does not replay the transition.
     */
    private boolean mTransitionLaunched;
    private int mSelectedIndex;

    // CONSTRUCTOR
    public GalleryPagerAdapter(FragmentManager fm, List<String> images, int selectedIndex) {
        super(fm);
        mImagesList = images;
        mSelectedIndex = selectedIndex;
    }

    //<editor-fold defaultstate="collapsed" desc="Overriden methods">
    @Override
    public Fragment getItem(int position) {
        // The reference may already be cleared by garbage collection; a null result makes a new
        // fragment.
        WeakReference<Fragment> fragmentWeakReference = mFragmentsArray.get(position);
        Fragment f = (fragmentWeakReference == null) ? null : fragmentWeakReference.get();
        if (f == null) {
            boolean selected = position == mSelectedIndex;
            String image = getItemAt(position);
            if (selected && !mTransitionLaunched) {
                f = GalleryPhotoFragment.newTransitionInstance(image);
            } else {
                f = GalleryPhotoFragment.newInstance(image);
            }
            if (selected) {
                mTransitionLaunched = true;
            }
        }
        return f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment restored from saved state without calling getItem,
        // so the reference is recorded here rather than in getItem.
        Fragment f = (Fragment) super.instantiateItem(container, position);
        mFragmentsArray.put(position, new WeakReference<>(f));
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Dropping the entry keeps a destroyed page from being reused by getItem.
        mFragmentsArray.remove(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mImagesList == null ? 0 : mImagesList.size();
    }
    //</editor-fold>

    public String getItemAt(int position) {
        // There is no range check: position must be between 0 and getCount() minus one.
        return mImagesList.get(position);
    }
}
