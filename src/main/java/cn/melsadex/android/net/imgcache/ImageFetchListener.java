package cn.melsadex.android.net.imgcache;

/**
 * 图片加载完成监听器，在主线程回调。
 */
public interface ImageFetchListener {

    /**
     * @param status 0 when the image was loaded and shown, non-zero when loading failed
     */
    void OnComplete(int status);
}
