/*
 * One gallery page: loads an image URL into a zoomable PhotoView through Universal Image Loader
 * and stops the progress spinner when loading ends, fails or is cancelled. A fragment built with
 * newTransitionInstance also, once its image has loaded, gives the photo view the shared
 * transition name and resumes the activity's postponed enter transition a single time. Fragments
 * from newInstance never touch the transition.
 */
package pl.wm.luxdom.modules.gallery;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rey.material.widget.ProgressView;

import pl.wm.luxdom.R;

import uk.co.senab.photoview.PhotoView;

public class GalleryPhotoFragment extends Fragment implements ImageLoadingListener  {

    private static final String TAG = "GalleryPhotoFragment";

    //<editor-fold defaultstate="collapsed" desc="Arguments">
    private static final String IMAGE_URL = TAG + ".IMAGE_URL";
    /**
     * When this argument is absent it reads as false, which is the newInstance case.
     */
    private static final String TRANSITION_ENABLED = TAG + ".TRANSITION_ENABLED";
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Instance variables">
    private String mImageUrl;

    private boolean mTransitionEnabled;
    /**
     * Per-instance guard: setupViews runs on every onCreateView, so a recreated view loads again
     * and could otherwise resume the transition twice.
     */
    private boolean mTransitionLaunched;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Views">
    private PhotoView mPhotoView;
    private ProgressView mProgressView;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Constructor & static constructor">
    public GalleryPhotoFragment() {
    }

    public static GalleryPhotoFragment newInstance(String imageUrl) {
        GalleryPhotoFragment result = new GalleryPhotoFragment();
        Bundle args = new Bundle(1);
        args.putString(GalleryPhotoFragment.IMAGE_URL, imageUrl);
        result.setArguments(args);
        return result;
    }

    public static GalleryPhotoFragment newTransitionInstance(String imageUrl) {
        GalleryPhotoFragment result = new GalleryPhotoFragment();
        Bundle args = new Bundle(2);
        args.putString(GalleryPhotoFragment.IMAGE_URL, imageUrl);
        args.putBoolean(GalleryPhotoFragment.TRANSITION_ENABLED, true);
        result.setArguments(args);
        return result;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="LifeCycle">
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mImageUrl = getArguments().getString(IMAGE_URL, "");
            mTransitionEnabled = getArguments().getBoolean(TRANSITION_ENABLED, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_photo, container, false);
        bind(view);
        // Must follow bind, because displayImage needs mPhotoView.
        setupViews();
        return view;
    }

    private void bind(View view) {
        mPhotoView = (PhotoView) view.findViewById(R.id.photoView);
        mProgressView = (ProgressView) view.findViewById(R.id.progressView);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Setup view">

    private void setupViews() {
        // Passes this fragment as the listener, so the loader's callbacks below drive the spinner
        // and the transition.
        ImageLoader.getInstance().displayImage(mImageUrl, mPhotoView, this);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        stopProgress();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The load can finish after the fragment has been detached, when getString would fail and
        // getActivity would be null, so nothing is done then.
        if (isAdded()) {
            stopProgress();
            if (GalleryActivity.supportsTransitions()) {
                if (mTransitionEnabled) {
                    // The name is applied only after the image is shown, and it matches the name
                    // the caller passed to makeSceneTransitionAnimation, so the shared element
                    // maps onto this view.
                    mPhotoView.setTransitionName(getString(R.string.default_transition_name));
                }
                // Only the page that carries the transition name resumes the postponed
                // transition, at most once.
                if (mTransitionEnabled && !mTransitionLaunched) {
                    ActivityCompat.startPostponedEnterTransition(getActivity());
                    mTransitionLaunched = true;
                }
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        stopProgress();
    }

    private void stopProgress() {
        // The null check lets the callbacks run even if the views were never bound.
        if (mProgressView != null) {
            mProgressView.stop();
        }
    }

}
