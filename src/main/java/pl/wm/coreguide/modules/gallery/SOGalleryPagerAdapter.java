/*
 * Feeds a pager with one gallery page per URL, creating each page fresh from the URL at its
 * position.
 */
package pl.wm.coreguide.modules.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One SOGalleryPage per image URL, in list order.
 */
public class SOGalleryPagerAdapter extends FragmentStatePagerAdapter {

    private final List<String> images;

    public SOGalleryPagerAdapter(FragmentManager fm, List<String> images) {
        super(fm);
        // The list is kept as given, so changes to it need notifyDataSetChanged on this adapter.
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        return SOGalleryPage.newInstance(images.get(position));
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
