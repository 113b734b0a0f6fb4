package pl.wm.mobilneapi.ui.helpers;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Universal Image Loader setup of the library (Application.initImageLoader); apps replace it with
 * their own, as SOApplication does with SOImageConfiguration.
 */
public class MImageConfiguration {

    /**
     * Must run once before ImageLoader display calls. Disk cache files are named by the MD5 of the
     * address, as AssetsImageManager seeds them.
     */
    public static void init(Context context) {
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build());
    }
}
