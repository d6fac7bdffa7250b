/*
 * Sets up the shared Universal Image Loader instance from a helper object. The constructor fetches
 * the library singleton, builds the display options, builds the configuration that uses those
 * options as its defaults, switches off library logging and then initialises the loader. The order
 * matters: the configuration reads displayImageOptions, so the options must be built first, and
 * init needs the finished configuration.
 */
package com.jalsavan.library.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

public class ImageLoaderHelper {
    protected static ImageLoaderHelper instance;

    protected Context mContext;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions displayImageOptions;
    protected ImageLoaderConfiguration imageLoaderConfiguration;

    /**
     * Returns a new helper on each call, so each call runs the full init sequence again against
     * the same library singleton.
     */
    public static ImageLoaderHelper newInstance(Context context) {
        return new ImageLoaderHelper(context);
    }

    private void onDestroy() {
        if (imageLoader != null) {
            imageLoader.destroy();
        }
    }

    public ImageLoaderHelper(Context context) {
        mContext = context;

        imageLoader = ImageLoader.getInstance();
        initDisplayImageOptions();
        initImageLoaderConfiguration();

        L.writeLogs(false);
        imageLoader.init(imageLoaderConfiguration);
    }

    /**
     * Images are cached on disk but not in memory, which keeps RAM use down at the cost of
     * decoding again from disk.
     */
    public void initDisplayImageOptions() {
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * The disk cache is capped at 500 × 1024 × 1024 = 524,288,000 bytes and 1000 files, and loads
     * run on 5 threads.
     */
    public void initImageLoaderConfiguration() {
        //UniversalImageLoader config
        imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(displayImageOptions)
                .threadPoolSize(5)
                .diskCacheSize(500 * 1024 * 1024)
                .diskCacheFileCount(1000)
                .build();
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public DisplayImageOptions getDisplayImageOptions() {
        return displayImageOptions;
    }

    /**
     * Changing the options after construction does not reach the loader, which was already
     * initialised with the earlier configuration.
     */
    public void setDisplayImageOptions(DisplayImageOptions displayImageOptions) {
        this.displayImageOptions = displayImageOptions;
    }

    public ImageLoaderConfiguration getImageLoaderConfiguration() {
        return imageLoaderConfiguration;
    }

    public void setImageLoaderConfiguration(ImageLoaderConfiguration imageLoaderConfiguration) {
        this.imageLoaderConfiguration = imageLoaderConfiguration;
    }

}
