/*
 * Loads images on three shared daemon threads and shows them on the main thread. load shows the
 * task's loading bitmap at once, then fetch serves the URL from the memory cache or makes the
 * bitmap through a scheme processor, or reads the bytes and decodes them as GIF frames or one
 * bitmap; deliver wraps the result in a drawable, shows it and calls the listener. Each ImageData
 * is held once for the target showing it and once while cached; mShown and entryRemoved release
 * those holds, and recycle frees the bitmaps when a release hands one back.
 */
package cn.melsadex.android.net.imgcache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import cn.melsadex.android.gif.GifDecoder;
import cn.melsadex.android.util.IOUtils;

import com.ralletro.internal.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载器：在后台线程读取并解码图片(http、file、content、android.resource，或已添加处理器的scheme)，
 * 在主线程交给ImageView或IDrawableHost显示。
 */
public class ImageFetcher {
    private static final String TAG = ImageFetcher.class.getSimpleName();

    /**
     * Static, so every fetcher shares these three threads; further loads wait in the pool's queue
     * until a thread is free.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3,
            new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, TAG);
                    // Loads never keep the process alive.
                    t.setDaemon(true);
                    return t;
                }
            });

    final Context mContext;
    /**
     * Bound to the main looper, so results reach the main thread whatever thread built the
     * fetcher.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read from the loader threads in fetch, so reads and writes go through the map's lock.
     */
    private final Map<String, IImageProcessor> mProcessors = Collections
            .synchronizedMap(new HashMap<String, IImageProcessor>());
    /**
     * The image each view or host shows; it is released when the target gets its next image.
     * Touched on the main thread only.
     */
    private final Map<Object, ImageData> mShown = new WeakHashMap<Object, ImageData>();

    /**
     * An eighth of the heap, counted in bitmap bytes.
     */
    private final LruCache<String, ImageData> mCache = new LruCache<String, ImageData>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {

        // Example: a 10-frame GIF whose bitmaps BitmapUtils reports at 40,000 bytes each counts
        // 400,000 bytes; a still image counts its one bitmap.
        @Override
        protected int sizeOf(String key, ImageData value) {
            // GIF frames are all of the image's full size.
            return BitmapUtils.getAllocationByteCount(value.bitmap)
                    * (value.frameList != null ? value.frameList.size() : 1);
        }

        // Drops the cache's hold for any entry leaving the cache, whether evicted to fit or
        // replaced when a second load of the same URL puts its own entry.
        @Override
        protected void entryRemoved(boolean evicted, String key, ImageData oldValue,
                ImageData newValue) {
            recycle(oldValue, oldValue.cacheRelease());
        }
    };

    public ImageFetcher(Context context) {
        mContext = context;
    }

    public BaseImageFetchTask getBaseTask(String url) {
        return new BaseImageFetchTask(url);
    }

    /**
     * URIs of this scheme are made by the processor instead of being read.
     */
    public void addImageProcessor(String scheme, IImageProcessor processor) {
        // A later call for the same scheme replaces the processor; the key is matched exactly
        // against the scheme of the task's URL.
        mProcessors.put(scheme, processor);
    }

    public void loadImage(BaseImageFetchTask task, ImageView view) {
        load(task, view);
    }

    public void loadDrawable(BaseImageFetchTask task, IDrawableHost host) {
        load(task, host);
    }

    /**
     * The loading bitmap goes onto the target at once, on the caller's thread; when several loads
     * target one view or host, the one delivered last stays shown.
     */
    private void load(final BaseImageFetchTask task, final Object target) {
        if (task.getLoadingBitmap() != null) {
            show(target, task.url, new BitmapDrawable(getResources(target), task.getLoadingBitmap()));
        }
        sExecutor.execute(new Runnable() {

            public void run() {
                ImageData data = null;
                // Any failure, in reading or decoding, becomes a null result, so the listener
                // still hears of it.
                try {
                    data = fetch(task);
                } catch (Exception e) {
                    Log.w(TAG, "load " + task.url + " failed", e);
                }
                final ImageData result = data;
                // deliver runs on the main thread, where views are updated and mShown is touched.
                mHandler.post(new Runnable() {

                    public void run() {
                        deliver(task, target, result);
                    }
                });
            }
        });
    }

    /**
     * The image, retained for its target. A cache hit is taken and retained under the lock that the
     * cache's put (and so entryRemoved) holds too, so another loader's eviction can't recycle it first.
     */
    private ImageData fetch(BaseImageFetchTask task) throws IOException {
        // Any policy but NO_CACHE both reads and fills the cache.
        boolean cached = task.mCachePolicy != ImageFetchTask.CachePolicy.NO_CACHE;
        ImageData data;
        synchronized (mCache) {
            data = cached ? mCache.get(task.url) : null;
            if (data != null) {
                data.retain();
                return data;
            }
        }
        Uri uri = Uri.parse(task.url);
        String scheme = uri.getScheme();
        IImageProcessor processor = mProcessors.get(scheme);
        Bitmap bitmap;
        List<GifDecoder.GifFrame> frames = null;
        if (processor != null) {
            // A processor's bitmap skips the GIF and config handling below but still gets its size
            // and density set.
            bitmap = processor.processBitmap(task.url, task);
        } else {
            // http and https are opened through URL; every other scheme without a processor goes
            // to the content resolver.
            InputStream in = "http".equals(scheme) || "https".equals(scheme)
                    ? new URL(task.url).openStream()
                    : mContext.getContentResolver().openInputStream(uri);
            // The whole image is held in memory before decoding.
            byte[] bytes = IOUtils.IS2ByteArray(in);
            // GIF decoding needs both the task's flag and the leading bytes GIF8; any other data,
            // GIFs with the flag off included, goes to BitmapFactory and yields one still bitmap.
            if (task.mEnableGifLoading && bytes.length > 4 && bytes[0] == 'G' && bytes[1] == 'I'
                    && bytes[2] == 'F' && bytes[3] == '8') {
                frames = GifDecoder.decode(bytes);
                // The first frame stands for the image in size and cache weight; an empty frame
                // list counts as failure.
                bitmap = frames.isEmpty() ? null : frames.get(0).bitmap;
            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                if (task.getBitmapConfig() != null) {
                    opts.inPreferredConfig = task.getBitmapConfig();
                }
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            }
        }
        // A failed image is not cached, so a later load tries again.
        if (bitmap == null) {
            return null;
        }
        // Reported before the density change, which does not alter the pixel size.
        task.setRealBitmapSize(bitmap.getWidth(), bitmap.getHeight());
        // The task's density is final; otherwise the faked screen density is undone.
        int density = task.getBitmapDensity() > 0 ? task.getBitmapDensity()
                : (int) (bitmap.getDensity() / SharedImageFetcher.sDensityDelta);
        if (frames != null) {
            // Every frame gets the density, since each becomes its own BitmapDrawable in deliver.
            for (GifDecoder.GifFrame frame : frames) {
                frame.bitmap.setDensity(density);
            }
        } else {
            bitmap.setDensity(density);
        }
        data = new ImageData(bitmap, frames);
        // The target's hold, released in deliver when that target gets its next image.
        data.retain();
        if (cached) {
            synchronized (mCache) {
                // The cache's own hold, given back through cacheRelease in entryRemoved.
                data.cacheRetain();
                mCache.put(task.url, data);
            }
        }
        return data;
    }

    private void deliver(BaseImageFetchTask task, Object target, ImageData data) {
        // On failure nothing is shown or released, so a loading bitmap stays on the target and the
        // listener gets -1.
        if (data != null) {
            Resources res = getResources(target);
            Drawable drawable;
            if (data.isGif()) {
                // A new AnimationDrawable per delivery; its frames share the cached bitmaps, each
                // shown for its decoded delay.
                AnimationDrawable anim = new AnimationDrawable();
                for (GifDecoder.GifFrame frame : data.frameList) {
                    anim.addFrame(new BitmapDrawable(res, frame.bitmap), frame.delay);
                }
                drawable = anim;
            } else {
                drawable = new BitmapDrawable(res, data.bitmap);
            }
            show(target, task.url, drawable);
            // The image shown before is no longer shown here; recycled when nothing else holds it.
            ImageData old = mShown.put(target, data);
            // A target's first image has nothing to release.
            if (old != null) {
                recycle(old, old.release());
            }
        }
        if (task.mListener != null) {
            task.mListener.OnComplete(data != null ? 0 : -1);
        }
    }

    private static void show(Object target, String url, Drawable drawable) {
        // An ImageView starts an animated drawable here; an IDrawableHost gets the URL with the
        // drawable and starting it is left to the host.
        if (target instanceof ImageView) {
            ((ImageView) target).setImageDrawable(drawable);
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        } else {
            ((IDrawableHost) target).setDrawable(url, drawable);
        }
    }

    /**
     * Any target that is not an ImageView is cast to IDrawableHost; another type fails with
     * ClassCastException.
     */
    private static Resources getResources(Object target) {
        return target instanceof ImageView ? ((ImageView) target).getResources()
                : ((IDrawableHost) target).getResources();
    }

    /**
     * Recycles the image's bitmaps when the counting handed its bitmap back.
     */
    private static void recycle(ImageData data, Bitmap bitmap) {
        // A null bitmap leaves every bitmap untouched.
        if (bitmap == null) {
            return;
        }
        // A GIF's frame bitmaps are recycled along with the bitmap handed in, as they belong to
        // the same image.
        if (data.frameList != null) {
            for (GifDecoder.GifFrame frame : data.frameList) {
                frame.bitmap.recycle();
            }
        }
        bitmap.recycle();
    }
}
