/*
 * Full-screen image gallery launched through the static start overloads, which put a subtitle and
 * either one image URL or a URL list with a start index into the intent. onCreate binds the views,
 * restores those values from saved state or the intent, and setupGallery hands them to a
 * SOGalleryPagerAdapter, preferring the single URL when both exist. Every opening and closing path
 * uses the same fade transitions, and the activity finishes at once when there is no image to
 * show.
 */
package pl.wm.coreguide.modules.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.Arrays;

import me.relex.circleindicator.CircleIndicator;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.SOBaseActivity;
import pl.wm.coreguide.helper.SOHelper;

public class SOGalleryActivity extends SOBaseActivity {

    /**
     * These keys name both the launch intent extras and the saved-state entries, so both sources
     * are read with the same names.
     */
    private static final String SUBTITLE = "SOGalleryActivity.SUBTITLE";
    private static final String IMAGE_URL = "SOGalleryActivity.IMAGE_URL";
    private static final String IMAGE_URLS = "SOGalleryActivity.IMAGE_URLS";
    private static final String INDEX = "SOGalleryActivity.INDEX";

    private String subtitle;
    private String imageUrl;
    private ArrayList<String> images;
    /**
     * Holds the start page read at creation; nothing here updates it as the user swipes, so the
     * saved value is the one first requested.
     */
    private int index;

    private Toolbar toolbar;
    private ViewPager viewPagger;
    private CircleIndicator circleIndicator;

    public static void start(Activity activity, String subtitle, String imageUrl) {
        Intent intent = new Intent(activity, SOGalleryActivity.class);
        intent.putExtra(SUBTITLE, subtitle);
        intent.putExtra(IMAGE_URL, imageUrl);
        activity.startActivity(intent);
        // Replaces the default window transition with the fade pair; it is called right after
        // startActivity so it applies to this launch.
        activity.overridePendingTransition(R.anim.faster_fade_in, R.anim.faster_fade_out);
    }

    public static void start(Activity activity, String subtitle, ArrayList<String> images) {
        start(activity, subtitle, images, 0);
    }

    public static void start(Activity activity, String subtitle, ArrayList<String> images, int index) {
        Intent intent = new Intent(activity, SOGalleryActivity.class);
        intent.putExtra(SUBTITLE, subtitle);
        intent.putStringArrayListExtra(IMAGE_URLS, images);
        intent.putExtra(INDEX, index);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.faster_fade_in, R.anim.faster_fade_out);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void start(Activity activity, View view, String subtitle, String imageUrl) {
        start(activity, subtitle, imageUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        bind();
        setupStatusBarColor();
        setupBackArrow();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(SOHelper.actionBarText(this, getString(R.string.toolbar_gallery), true, true));
        }

        // After a recreation the saved bundle wins; otherwise the list and index come from the
        // intent, with index defaulting to 0. Only subtitle and imageUrl get a second chance from
        // the intent below.
        if (savedInstanceState != null) {
            subtitle = savedInstanceState.getString(SUBTITLE, null);
            imageUrl = savedInstanceState.getString(IMAGE_URL, null);
            images = savedInstanceState.getStringArrayList(IMAGE_URLS);
            index = savedInstanceState.getInt(INDEX, 0);
        } else {
            images = getIntent().getStringArrayListExtra(IMAGE_URLS);
            index = getIntent().getIntExtra(INDEX, 0);
        }

        // A null left by the bundle falls back to the intent extra; for a list launch the
        // IMAGE_URL extra is absent, so imageUrl stays null.
        if (subtitle == null) {
            subtitle = getIntent().getStringExtra(SUBTITLE);
        }
        if (imageUrl == null) {
            imageUrl = getIntent().getStringExtra(IMAGE_URL);
        }

        setupGallery();
    }

    /**
     * Closing counterpart of start: the fade override follows finish so it applies to this exit.
     */
    private void customFinish() {
        finish();
        overridePendingTransition(R.anim.faster_fade_in, R.anim.faster_fade_out);
    }

    private void bind() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        viewPagger = (ViewPager) findViewById(R.id.pagerGallery);
        circleIndicator = (CircleIndicator) findViewById(R.id.circleIndicator);
    }

    public void setupStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Moves the toolbar's contents down by the status bar height, which is 0 when the
            // platform dimension cannot be found.
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.gallery_toolbar_color));
    }

    private void setupBackArrow() {
        setSupportActionBar(toolbar);
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, getResources().getColor(R.color.toolbar_menu_special), MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.X);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customFinish();
            }
        });
    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void setupGallery() {
        // With neither a single URL nor a non-empty list there is nothing to page, so the activity
        // closes instead of showing an empty pager.
        if (imageUrl == null && (images == null || images.size() == 0)) {
            customFinish();
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(subtitle == null ? null : SOHelper.actionBarText(this, subtitle, true, false));
            }
            // A single URL takes precedence: with imageUrl "a" and images [b, c] the pager gets
            // the one-element list [a].
            SOGalleryPagerAdapter pagerAdapter = new SOGalleryPagerAdapter(getSupportFragmentManager(), imageUrl == null ? images : Arrays.asList(imageUrl));
            viewPagger.setAdapter(pagerAdapter);
            circleIndicator.setViewPager(viewPagger);
            // ViewPager clamps the item to the adapter range, so an index of 5 on a one-image
            // pager lands on page 0.
            viewPagger.setCurrentItem(index);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nulls are written too, so onCreate reads them back as null and falls back to the intent
        // for subtitle and imageUrl.
        outState.putString(SUBTITLE, subtitle);
        outState.putString(IMAGE_URL, imageUrl);
        outState.putStringArrayList(IMAGE_URLS, images);
        outState.putInt(INDEX, index);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.faster_fade_in, R.anim.faster_fade_out);
    }
}
