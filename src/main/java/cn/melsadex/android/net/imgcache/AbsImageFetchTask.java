/*
 * Keeps an image fetch task's real bitmap width and height, both -1 until setRealBitmapSize stores
 * them, and supplies a density of 0 and a null config as defaults that subclasses may override.
 */
package cn.melsadex.android.net.imgcache;

import android.graphics.Bitmap;

/**
 * 封装ImageFetchTask接口的抽象实现，保存通过setRealBitmapSize设置的真实宽度、高度。
 *
 */
public abstract class AbsImageFetchTask implements ImageFetchTask {

    /**
     * -1 means the size has not been set yet.
     */
    protected int mRealBitmapWidth = -1;

    protected int mRealBitmapHeight = -1;

    /**
     * 得到位图宽度。
     *
     * @return 返回位图宽度，未设置时返回-1
     */
    @Override
    public int getRealBitmapWidth() {
        // Gives back the stored width as is, so -1 until setRealBitmapSize has run.
        return mRealBitmapWidth != -1 ? mRealBitmapWidth : -1;
    }

    /**
     * 得到位图高度。
     *
     * @return 返回位图高度，未设置时返回-1
     */
    @Override
    public int getRealBitmapHeight() {
        return mRealBitmapHeight != -1 ? mRealBitmapHeight : -1;
    }

    /*
     * (non-Javadoc)
     * @see cn.melsadex.android.net.imgcache.ImageFetchTask#getBitmapDensity()
     */
    @Override
    public int getBitmapDensity() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see cn.melsadex.android.net.imgcache.ImageFetchTask#getBitmapConfig()
     */
    @Override
    public Bitmap.Config getBitmapConfig() {
        return null;
    }

    /**
     * 设置真实宽度、高度。
     *
     * @param width 实际宽度
     * @param height 实际高度
     */
    @Override
    public void setRealBitmapSize(int width, int height) {
        // Values are stored without a range check, so zero or negative sizes are kept as given.
        mRealBitmapWidth = width;
        mRealBitmapHeight = height;
    }
}
