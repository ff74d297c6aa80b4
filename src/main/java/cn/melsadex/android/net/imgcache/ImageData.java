/*
 * Holds a decoded bitmap, with optional GIF frames, and tracks two separate reference counts: one
 * for ordinary users and one for the cache. Each release-style method returns the bitmap only when
 * both counts are zero, and otherwise returns null. endDownloadProcess handles an image that ended
 * its download without ever being retained.
 */
package cn.melsadex.android.net.imgcache;

import android.graphics.Bitmap;
import android.util.Log;

import cn.melsadex.android.gif.GifDecoder;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageData {
    private static final String TAG = "ImageData";
    final public Bitmap bitmap;

    public List<GifDecoder.GifFrame> frameList;

    static boolean DEBUG = false;

    public ImageData(Bitmap bitmap, List<GifDecoder.GifFrame> frameList) {
        this.bitmap = bitmap;
        this.frameList = frameList;
    }

    public ImageData(Bitmap bitmap) {
        this(bitmap, null);
    }

    public boolean isGif() {
        return isGif(false);
    }

    public boolean isGif(boolean allowFrameContainOne) {
       // isGif(false) needs at least two frames, and isGif(true) accepts one; a null list is never
       // a GIF.
       return frameList != null && frameList.size() > (allowFrameContainOne ? 0 : 1);
    }

    public void retain() {
        hasBeenRetained = true;
        final int val = mRefCount.incrementAndGet();
        if (DEBUG)
            Log.d(TAG, this.bitmap + " retain " + val);
    }

    public void cacheRetain() {
        final int val = mCacheRefCount.incrementAndGet();
        if (DEBUG)
            Log.d(TAG, this.bitmap + " cacheRetain " + val);
    }

    /**
     * Only the first call made before any retain can return the bitmap, and only if both counts
     * are zero. The call sets the flag, so every later call returns null.
     */
    public Bitmap endDownloadProcess() {
        if (!hasBeenRetained) {
            hasBeenRetained = true;
            if (mCacheRefCount.get() == 0 && mRefCount.get() == 0)
                return bitmap;
        }
        return null;
    }

    public Bitmap cacheRelease() {
        if (mCacheRefCount.get() > 0) {
            final int val = mCacheRefCount.decrementAndGet();
            if (DEBUG)
                Log.d(TAG, this.bitmap + " cacheRelease " + val + ", refCount=" + mRefCount.get() + " hasBeenRetained=" + hasBeenRetained);
            // Because of the flag check, a cache-only entry that was never retained and never
            // finished downloading keeps its bitmap when the cache count drops to zero.
            if (val == 0 && mRefCount.get() == 0 && hasBeenRetained)
                return bitmap;
        }
        return null;
    }

    public Bitmap release() {
        // The guard stops extra releases from driving the count negative; this path skips the flag
        // check.
        if (mRefCount.get() > 0) {
            int val = mRefCount.decrementAndGet();
            if (DEBUG)
                Log.d(TAG, this.bitmap + " release " + val + ", mCacheRefCount="+mCacheRefCount.get());
            if (val == 0 && mCacheRefCount.get() == 0)
                return bitmap;
        }
        return null;
    }

    /**
     * Set by retain or endDownloadProcess and never cleared.
     */
    private boolean hasBeenRetained = false;
    private final AtomicInteger mRefCount = new AtomicInteger();
    private final AtomicInteger mCacheRefCount = new AtomicInteger();
}
