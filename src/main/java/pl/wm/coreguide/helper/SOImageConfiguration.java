/*
 * Sets up the shared Universal Image Loader and supplies ready-made DisplayImageOptions for the
 * app's image views. init must run once before any ImageLoader display call, because it installs
 * the global configuration on the singleton. Each option factory builds a new options object in
 * which the given drawable id stands in for empty URIs and failures, and most also show it while
 * loading. The factories differ in whether results are cached in memory, on disk or both, whether
 * the image fades in, and whether the view is cleared before loading.
 */
package pl.wm.coreguide.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class SOImageConfiguration {

    /**
     * Images are cached on disk by default unless a call passes its own options.
     */
    public static void init(Context context) {

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();

        // Downloads run on one thread below normal priority, and LIFO means the most recently
        // requested image loads first, which suits fast scrolling. Memory caching is capped at 2
        // MB and evicts the least often used images, while the disk cache keeps 200 files named by
        // MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheFileCount(200)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .threadPoolSize(1)
                .imageDownloader(new AuthImageDownloader(context, 5 * 1000, 20 * 1000))
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        // Installs the configuration on the ImageLoader singleton.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Currently returns exactly the instant options.
     */
    public static DisplayImageOptions displayImageOptions(int defaultImage) {
        return instantDisplayImageOptions(defaultImage);
    }

    /**
     * RGB_565 uses two bytes per pixel and has no alpha channel, halving memory compared with
     * ARGB_8888 at the cost of transparency. resetViewBeforeLoading clears the view first, so a
     * recycled view does not briefly show its old image.
     */
    public static DisplayImageOptions instantDisplayImageOptions(int defaultImage) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .showImageOnLoading(defaultImage)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }


    /**
     * Caches in memory only, with no disk cache, and shows the given image for empty, loading and
     * failed states.
     */
    public static DisplayImageOptions localInstantOptions(int image) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(image)
                .showImageOnFail(image)
                .showImageOnLoading(image)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }


    /**
     * The displayer fades in over 300 ms whether the image comes from the network, the disk or
     * memory.
     */
    public static DisplayImageOptions questAnswerOptions(int defaultImage) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .showImageOnLoading(defaultImage)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300, true, true, true))
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Has no loading placeholder, so the view stays cleared until the image arrives; results are
     * kept in both caches.
     */
    public static DisplayImageOptions homeMenuImageOptions(int defaultImage) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * The fade lasts milis milliseconds and runs only for images freshly downloaded from the
     * network, not for disk or memory hits.
     */
    public static DisplayImageOptions fadeInOptions(int defaultImage, int milis) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .showImageOnLoading(defaultImage)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(milis, true, false, false))
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Defaults the fade to 500 ms.
     */
    public static DisplayImageOptions fadeInOptions(int defaultImage) {
        return fadeInOptions(defaultImage, 500);
    }

    /**
     * Differs from fadeInOptions by also caching in memory and by not clearing the view, so the
     * previous image stays visible until the new one is shown.
     */
    public static DisplayImageOptions memCache(int defaultImage) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .showImageOnLoading(defaultImage)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(500, true, false, false))
                .resetViewBeforeLoading(false)
                .build();
    }


    /**
     * Rounds the corners with a radius of roundedPixels and shows no loading placeholder.
     */
    public static DisplayImageOptions roudedDisplayer(int defaultImage, int roundedPixels) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(roundedPixels))
                .resetViewBeforeLoading(true)
                .build();
    }


}
