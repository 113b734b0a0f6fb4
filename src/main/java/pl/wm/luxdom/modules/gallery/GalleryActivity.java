/*
 * Full-screen image viewer, started through its static start methods with either one image URL or
 * a URL list plus a starting index. On Lollipop and later a shared view from the caller can
 * animate into the gallery. onCreate postpones that enter transition, reads the extras (or the
 * saved state after recreation), and fills a ViewPager through GalleryPagerAdapter. The photo page
 * for the starting index resumes the transition once its image has loaded. The activity finishes
 * at once when no image was given.
 */
package pl.wm.luxdom.modules.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.Arrays;

import me.relex.circleindicator.CircleIndicator;

import pl.wm.luxdom.R;

public class GalleryActivity extends FadeActivity {

    private static final String TAG = "GalleryActivity";

    //<editor-fold defaultstate="collapsed" desc="Intent variables">
    private static final String SUBTITLE = TAG + ".SUBTITLE";
    /**
     * Keys for both the launch intent and the saved state, prefixed with TAG.
     */
    private static final String IMAGE_URL = TAG + ".IMAGE_URL";
    private static final String IMAGE_URLS = TAG + ".IMAGE_URLS";
    private static final String INDEX = TAG + ".INDEX";
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Instance variables">
    private String mSubtitle;
    /**
     * Single-image mode; when this is set, setupGallery uses it and ignores mImageUrlsList.
     */
    private String mImageUrl;
    private ArrayList<String> mImageUrlsList;
    /**
     * Starting page, marked for the transition by the adapter; onBackPressed also compares the
     * current page against it.
     */
    private int mIndex;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Views">
    private Toolbar mToolbar;
    private ViewPager mViewPager;
    private CircleIndicator mCircleIndicator;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Public methods">
    public static void start(Activity activity, String title, String imageUrl) {
        activity.startActivity(getSingleImageIntent(activity, title, imageUrl));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void start(Activity activity, String title, String imageUrl, View sharedView) {
        if (supportsTransitions() && sharedView != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(activity,
                            sharedView,
                            activity.getString(R.string.default_transition_name));
            activity.startActivity(getSingleImageIntent(activity, title, imageUrl), options.toBundle());
        } else {
            start(activity, title, imageUrl);
        }
    }

    /**
     * No INDEX extra is put here, so onCreate reads a starting index of 0.
     */
    private static Intent getSingleImageIntent(Context context, String title, String imageUrl) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(GalleryActivity.SUBTITLE, title);
        intent.putExtra(GalleryActivity.IMAGE_URL, imageUrl);
        return intent;
    }

    public static void start(Activity activity, String title, ArrayList<String> imageUrls) {
        // Multi-image starts without an index open on the first image.
        start(activity, title, imageUrls, 0);
    }

    public static void start(Activity activity, String title, ArrayList<String> imageUrls, int selectedIndex) {
        activity.startActivity(getMultiImageIntent(activity, title, imageUrls, selectedIndex));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void start(Activity activity, String title, ArrayList<String> imageUrls, View sharedView) {
        start(activity, title, imageUrls, 0, sharedView);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void start(Activity activity, String title, ArrayList<String> imageUrls, int selectedIndex, View sharedView) {
        if (supportsTransitions() && sharedView != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(activity,
                            sharedView,
                            activity.getString(R.string.default_transition_name));
            activity.startActivity(getMultiImageIntent(activity, title, imageUrls, selectedIndex), options.toBundle());
            // Zero animation resources turn off the window animation, so only the shared-element
            // transition plays.
            activity.overridePendingTransition(0, 0);
        } else {
            start(activity, title, imageUrls, selectedIndex);
        }
    }

    private static Intent getMultiImageIntent(Context context, String title, ArrayList<String> imageUrls, int selectedIndex) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(GalleryActivity.SUBTITLE, title);
        intent.putStringArrayListExtra(GalleryActivity.IMAGE_URLS, imageUrls);
        intent.putExtra(GalleryActivity.INDEX, selectedIndex);
        return intent;
    }

    public static boolean supportsTransitions() {
        // Scene transitions and shared elements need API 21 (Lollipop).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="LifeCycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Postponed before the layout is set, so the enter transition waits until the starting
        // page's image has loaded and GalleryPhotoFragment resumes it.
        ActivityCompat.postponeEnterTransition(this);
        setContentView(R.layout.activity_gallery);
        bindViews();
        // After recreation the saved state is used instead of the intent, restoring exactly the
        // four values written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mSubtitle = savedInstanceState.getString(SUBTITLE, null);
            mImageUrl = savedInstanceState.getString(IMAGE_URL, null);
            mImageUrlsList = savedInstanceState.getStringArrayList(IMAGE_URLS);
            mIndex = savedInstanceState.getInt(INDEX, 0);
        } else {
            mSubtitle = getIntent().getStringExtra(SUBTITLE);
            mImageUrl = getIntent().getStringExtra(IMAGE_URL);
            mImageUrlsList = getIntent().getStringArrayListExtra(IMAGE_URLS);
            mIndex = getIntent().getIntExtra(INDEX, 0);
        }
        setupToolbar();
        setupGallery();
    }

    private void bindViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mViewPager = (ViewPager) findViewById(R.id.pagerGallery);
        mCircleIndicator = (CircleIndicator) findViewById(R.id.circleIndicator);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Setup view">
    protected void setupToolbar() {
        // The toolbar becomes the action bar before its title and subtitle are cleared;
        // getSupportActionBar is null until then.
        setSupportActionBar(mToolbar);
        setupToolbarColor();
        setupToolbarMenu();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setSubtitle("");
        }
    }

    public void setupToolbarColor() {
        // The toolbar is moved down by the height of the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Below KitKat no padding is added.
            mToolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks the system dimension up by name; getIdentifier returns 0 when none is found, and
        // the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void setupToolbarMenu() {
        final MaterialMenuDrawable materialMenu =
                new MaterialMenuDrawable(this, ContextCompat.getColor(this, R.color.toolbar_menu_special),
                        MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.X);
        mToolbar.setNavigationIcon(R.drawable.close_drawable);
        // The close button goes through onBackPressed, so it follows the same rule for when the
        // return transition plays.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupGallery() {
        // Example: a URL "a" together with a list [b, c] gives a single page "a". A null URL and a
        // null or empty list give no pages, so the activity finishes.
        boolean hasImage = mImageUrl != null;
        boolean hasImages = mImageUrlsList != null && !mImageUrlsList.isEmpty();
        // If no image, we cant show anything, so finish activity
        if (!hasImage && !hasImages) {
            finish();
        } else {
            GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(),
                    hasImage ? Arrays.asList(mImageUrl) : mImageUrlsList, mIndex);
            mViewPager.setAdapter(pagerAdapter);
            mCircleIndicator.setViewPager(mViewPager);
            // Set after the adapter and indicator are attached so the starting page is the one
            // shown and marked.
            mViewPager.setCurrentItem(mIndex);
            // The dots are hidden for a gallery of zero or one page.
            mCircleIndicator.setVisibility(pagerAdapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
        }
    }
    //</editor-fold>

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(SUBTITLE, mSubtitle);
        outState.putString(IMAGE_URL, mImageUrl);
        outState.putStringArrayList(IMAGE_URLS, mImageUrlsList);
        // mIndex is the starting index, not the page on screen, so after recreation the gallery
        // opens on the starting page again.
        outState.putInt(INDEX, mIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onBackPressed() {
        // Only the starting page's photo view carries the transition name, so the return
        // transition plays only there. On any other page, or below Lollipop, a plain finish runs
        // with FadeActivity's fade.
        if (supportsTransitions() && mViewPager.getCurrentItem() == mIndex) {
            finishAfterTransition();
        } else {
            finish();
        }
    }
}
