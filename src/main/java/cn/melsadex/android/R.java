package cn.melsadex.android;

/**
 * Compile-time constants for referring to resources.
 *
 */
public final class R {

    /**
     * Drawable resource ids.
     */
    public static final class drawable {
        public static final int ic_launcher = 0x7f02001a;
    }
}
