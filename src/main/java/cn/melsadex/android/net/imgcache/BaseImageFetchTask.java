/*
 * Holds one load's URL and the options ImageFetcher reads: GIF decoding, cache policy, density,
 * listener and placeholder bitmap.
 */
package cn.melsadex.android.net.imgcache;

import android.graphics.Bitmap;

/**
 * 基本的图片加载任务：图片地址以及加载选项。
 */
public class BaseImageFetchTask extends AbsImageFetchTask {
    public final String url;
    /**
     * These package-private fields are read by ImageFetcher directly; by default GIF decoding is
     * off and the memory cache is used.
     */
    boolean mEnableGifLoading = false;
    CachePolicy mCachePolicy = CachePolicy.MEMORY_CACHE;
    ImageFetchListener mListener;
    /**
     * 0 leaves the density to ImageFetcher, which then divides the decoded density by the shared
     * density delta.
     */
    private int mBitmapDensity = 0;
    private Bitmap mLoadingBitmap;

    public BaseImageFetchTask(String url) {
        this.url = url;
    }

    /**
     * With true, data starting with "GIF8" is decoded into all its frames.
     */
    public void setEnableGifLoading(boolean enable) {
        mEnableGifLoading = enable;
    }

    public void setTaskCachePolicy(CachePolicy policy) {
        mCachePolicy = policy;
    }

    public void setBitmapDensity(int density) {
        mBitmapDensity = density;
    }

    @Override
    public int getBitmapDensity() {
        return mBitmapDensity;
    }

    /**
     * Called on the main thread once the load ends, with 0 on success and -1 on failure.
     */
    public void setListener(ImageFetchListener listener) {
        mListener = listener;
    }

    /**
     * Shown by the fetcher until the image is loaded.
     */
    public void setLoadingBitmap(Bitmap bitmap) {
        mLoadingBitmap = bitmap;
    }

    public Bitmap getLoadingBitmap() {
        return mLoadingBitmap;
    }
}
