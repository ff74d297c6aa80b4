package cn.melsadex.android.net.imgcache;

import android.graphics.Bitmap;

/**
 * 图片加载任务，描述加载时对位图的要求，并接收加载到的位图的真实尺寸。
 */
public interface ImageFetchTask {

    /**
     * MEMORY_CACHE keeps the decoded image in the fetcher's memory cache and serves it from there;
     * NO_CACHE neither reads nor fills the cache.
     */
    enum CachePolicy {
        MEMORY_CACHE, NO_CACHE
    }

    int getRealBitmapWidth();

    int getRealBitmapHeight();

    /**
     * Density given to the decoded bitmap; 0 or less keeps the decoded density.
     */
    int getBitmapDensity();

    /**
     * Config to decode in; null keeps the decoder's default.
     */
    Bitmap.Config getBitmapConfig();

    void setRealBitmapSize(int width, int height);
}
