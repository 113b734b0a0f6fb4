/*
 * Shows the logged-in user's profile: name, avatar, and a blurred, fading-in copy of the avatar as
 * background. setupViews fills the name and starts loadImages, which shows the avatar directly
 * through ImageLoader. In parallel, loadImages fetches the same URL as a bitmap, shrinks it, blurs
 * it on a background thread and fades it into bg. Clicks open the avatar in a gallery, start the
 * photo change flow or clear the image caches. onAvatarChanged lets the upload screen trigger the
 * same reload once a new avatar has been uploaded.
 */
package pl.wm.coreguide.modules.user;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.FastBlur;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.coreguide.modules.login.SOLoginActivity;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.ui.helpers.AssetsImageManager;

public class WMUserFragment extends SODrawerBaseFragment {

    public static final String TITLE = "WMUserFragment.TITLE";
    public static final String SUBTITLE = "WMUserFragment.SUBTITLE";
    public static final String TAG = "WMUserFragment";

    /**
     * Background fade-in length in milliseconds: one second.
     */
    private static final long FADE_IN_DURATION = 1000;
    private String title, subtitle;

    private ImageView image, bg;
    private TextView name, email;

    public static WMUserFragment newInstance(String title, String subtitle) {
        WMUserFragment result = new WMUserFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        result.setArguments(bundle);
        return result;
    }

    /* ********************************************************************************************* *
     *                                                                                         LIFE *
     * ********************************************************************************************* */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_user, container, false);
        bind(view);
        setupViews();
        return view;
    }

    /**
     * Beyond finding views, this wires the three click handlers: the avatar image, the
     * change-photo button and the cache button.
     */
    private void bind(View view) {
        bg = (ImageView) view.findViewById(R.id.bg);
        image = (ImageView) view.findViewById(R.id.image);
        name = (TextView) view.findViewById(R.id.name);
        email = (TextView) view.findViewById(R.id.email);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserImageClicked();
            }
        });

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePhoto();
            }
        });

        view.findViewById(R.id.cacheButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });
    }

    private void setupViews() {
        name.setText(UserPreferences.getInstance().getName());
        loadImages();
    }

    /**
     * Both the plain avatar and the blurred background come from the one stored image URL.
     */
    private void loadImages() {
        String url = UserPreferences.getInstance().getUserImage();
        downloadBg(url);
        ImageLoader.getInstance().displayImage(url, image, SOImageConfiguration.instantDisplayImageOptions(R.color.placeholder));
    }

    /**
     * Called after an upload, when the disk cache entry for the user's image URL already holds the
     * new file.
     */
    public void onAvatarChanged() {
        loadImages();
    }

    private void downloadBg(String url) {
        // loadImage is used instead of displayImage because the bitmap has to be scaled and
        // blurred before it is shown.
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                // Scaling and blurring run in an AsyncTask, off the main thread; the result is
                // applied in onPostExecute.
                new AsyncTask<Bitmap, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Bitmap... bitmaps) {
                        // With no bitmap passed, or a null one (no avatar URL), the result is
                        // null.
                        if (bitmaps.length == 0 || bitmaps[0] == null) {
                            return null;
                        } else {
                            // Scaled to a width of exactly 320, keeping the aspect ratio; for
                            // example, 640x480 becomes 320x240 and 160x200 becomes 320x400, which
                            // bounds the size the blur has to work on.
                            bitmaps[0] = Bitmap.createScaledBitmap(bitmaps[0], 320,
                                                (int) (bitmaps[0].getHeight() * (320f / bitmaps[0].getWidth())),
                                                true);
                            // Blurs with radius 20; the false flag is passed on to FastBlur
                            // unchanged.
                            return FastBlur.doBlur(bitmaps[0], 20, false);
                        }
                    }

                    @Override
                    protected void onPostExecute(Bitmap b) {
                        // Guards against bg being unset; a null result is still applied, which
                        // leaves the background empty.
                        if (bg != null) {
                            AlphaAnimation anim = new AlphaAnimation(0, 1);
                            anim.setDuration(FADE_IN_DURATION);
                            // Keeps the end state of the animation, full opacity, once the fade
                            // has finished.
                            anim.setFillAfter(true);

                            bg.setImageBitmap(b);
                            bg.startAnimation(anim);
                        }
                    }
                }.execute(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /* ********************************************************************************************* *
     *                                                                                        CLICKS *
     * ********************************************************************************************* */

    protected void onUserImageClicked() {
        UserPreferences prefs = UserPreferences.getInstance();
        // The gallery opens only for a logged-in user; otherwise the tap does nothing.
        if (prefs.hasUser()) {
            SOGalleryActivity.start(getActivity(), prefs.getName(), prefs.getUserImage());
        }
    }

    protected void changePhoto() {
        // Without a user, login is started instead; otherwise the host, which must be a
        // BaseActivity, is handed this fragment to open the avatar screen.
        if (!UserPreferences.getInstance().hasUser()) {
            SOLoginActivity.start(getContext(), null);
        } else {
            ((BaseActivity) getActivity()).setupUserAvatarView(this);
        }
    }

    protected void clearCache() {
        // Both disk and memory caches are cleared, so no stale copy of any image stays in either.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();

        // Copies the asset images again after the caches are cleared, then refreshes the drawer
        // profile so it reloads its data.
        AssetsImageManager.copyAssetsFile(getContext());
        DrawerManager.getInstance().refreshProfile();
        Toast toast = Toast.makeText(getContext(), getString(R.string.user_cleared_cache), Toast.LENGTH_SHORT);
        // The toast is centred on screen rather than shown at its default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /* ********************************************************************************************* *
     *                                                                               INTERFACE       *
     * ********************************************************************************************* */

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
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
}
