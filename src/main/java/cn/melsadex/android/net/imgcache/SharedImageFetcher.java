package cn.melsadex.android.net.imgcache;

import android.content.Context;

/**
 * The application's one ImageFetcher.
 */
public class SharedImageFetcher {

    /**
     * Real display density divided by the faked one (set by the application when it fakes the
     * screen density); decoded bitmaps get their density divided by it, so they keep their pixel
     * size on screen.
     */
    public static float sDensityDelta = 1.0f;

    private static ImageFetcher sFetcher;

    public static synchronized ImageFetcher getSharedFetcher(Context context) {
        Context app = context.getApplicationContext();
        if (sFetcher == null || sFetcher.mContext != app) {
            sFetcher = new ImageFetcher(app);
        }
        return sFetcher;
    }
}
