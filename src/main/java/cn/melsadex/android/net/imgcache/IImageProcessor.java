package cn.melsadex.android.net.imgcache;

import android.graphics.Bitmap;

/**
 * Makes the bitmap for a URI of the scheme it is added for, see
 * {@link ImageFetcher#addImageProcessor(String, IImageProcessor)}. Called off the main thread.
 */
public interface IImageProcessor {

    /**
     * @return the bitmap, or null when it cannot be made
     */
    Bitmap processBitmap(String uri, ImageFetchTask task);
}
