package cn.melsadex.android.net.imgcache;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Something other than an ImageView that shows a loaded image as a drawable.
 */
public interface IDrawableHost {

    Drawable getDrawable(String path);

    void setDrawable(String path, Drawable drawable);

    /**
     * Resources the loaded bitmaps are wrapped with.
     */
    Resources getResources();
}
