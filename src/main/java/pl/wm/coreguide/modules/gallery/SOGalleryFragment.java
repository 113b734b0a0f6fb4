/*
 * Single-image gallery shown as a screen built on SODrawerBaseFragment rather than as its own
 * activity. newInstance stores title, subtitle and URL as arguments, onCreate reads them back, and
 * onCreateView binds the pager and indicator before setupGallery wraps the one URL in a
 * SOGalleryPagerAdapter. The title and subtitle reach the toolbar only through the getTitle and
 * getSubtitle overrides.
 */
package pl.wm.coreguide.modules.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.mobilneapi.ui.views.CustomViewPager;

public class SOGalleryFragment extends SODrawerBaseFragment {

    public static final String TAG = "SOGalleryFragment";

    private static final String TITLE = "SOGalleryFragment.TITLE";
    private static final String SUBTITLE = "SOGalleryFragment.SUBTITLE";
    private static final String IMAGE_URL = "SOGalleryFragment.IMAGE_URL";

    private String title;
    private String subtitle;
    private String imageUrl;

    private CustomViewPager viewPagger;
    private CircleIndicator circleIndicator;

    public static SOGalleryFragment newInstance(String title, String subtitle, String imageUrl) {
        SOGalleryFragment result = new SOGalleryFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putString(IMAGE_URL, imageUrl);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        // Requests the X toolbar mode from DrawerManager for this screen.
        return DrawerManager.ToolbarMode.X;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields stay null, and setupGallery then leaves the screen.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
            imageUrl = getArguments().getString(IMAGE_URL, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_so_gallery, container, false);

        bind(view);
        setupGallery();

        return view;
    }

    private void bind(View view) {
        viewPagger = (CustomViewPager) view.findViewById(R.id.pagerGallery);
        circleIndicator = (CircleIndicator) view.findViewById(R.id.circleIndicator);
    }

    private void setupGallery() {
        if (imageUrl == null) {
            // With no URL the fragment goes through the activity's back handling instead of
            // showing an empty pager; the inflated view is still returned.
            getActivity().onBackPressed();
        } else {
            List<String> images = new ArrayList<>();
            images.add(imageUrl);
            // The adapter is given the activity's fragment manager, not this fragment's child
            // manager, so the page fragments are added through the activity.
            SOGalleryPagerAdapter pagerAdapter = new SOGalleryPagerAdapter(getActivity().getSupportFragmentManager(), images);
            viewPagger.setAdapter(pagerAdapter);
            circleIndicator.setViewPager(viewPagger);
        }
    }
}
