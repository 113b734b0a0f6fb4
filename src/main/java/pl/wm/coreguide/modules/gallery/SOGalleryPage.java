/*
 * One pager page that shows a single image in a zoomable PhotoView. newInstance puts the URL into
 * the arguments, onCreate reads it, and onCreateView binds the views and starts an ImageLoader
 * request with the page itself as listener. When the request completes, fails or is cancelled, the
 * progress spinner is stopped; the start callback does nothing.
 */
package pl.wm.coreguide.modules.gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rey.material.widget.ProgressView;

import pl.wm.coreguide.R;

import uk.co.senab.photoview.PhotoView;

public class SOGalleryPage extends Fragment implements ImageLoadingListener {

    private static final String IMAGE = "SOGalleryPage.IMAGE";

    private String imageUrl;

    private PhotoView photoView;
    private ProgressView progressView;

    public static SOGalleryPage newInstance(String imageUrl) {
        SOGalleryPage galleryPage = new SOGalleryPage();
        Bundle args = new Bundle(1);
        args.putString(IMAGE, imageUrl);
        galleryPage.setArguments(args);
        return galleryPage;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key yields an empty URL; with no arguments at all imageUrl stays null.
            // Either value goes to displayImage as it is.
            imageUrl = getArguments().getString(IMAGE, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = inflater.inflate(R.layout.fragment_page_photo, container, false);

        bind(superView);
        initViews();

        return superView;
    }

    private void bind(View view) {
        photoView = (PhotoView) view.findViewById(R.id.photoView);
        progressView = (ProgressView) view.findViewById(R.id.progressView);
    }

    private void initViews() {
        // Runs after bind, since the loader writes into photoView and its callbacks reach
        // progressView.
        ImageLoader.getInstance().displayImage(imageUrl, photoView, this);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        stop();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        stop();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        stop();
    }

    private void stop() {
        // Skips the call when the layout had no progress view.
        if (progressView != null) {
            progressView.stop();
        }
    }
}
