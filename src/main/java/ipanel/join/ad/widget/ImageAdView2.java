/*
 * Plays a rotating image advert: it reads a text description from a content Uri, parses it into
 * ImageAd entries and shows each entry's file in an image switcher. Each file is resolved against
 * the Uri's directory. setAdUri resets state, may register a content observer on that directory,
 * and calls updateAdData, which parses the data and calls showImage for the first entry. showImage
 * loads the picture, either directly on the UI thread or through the shared image fetcher, and
 * posts message 0; the handler then advances mIndex, and at the end of the list it counts a loop
 * and either reloads the data or stops. Video files are shown as one frame taken by
 * VideoImageProcessor, and failures fall back to the default drawable and the fail and
 * loop-complete listeners.
 */
package ipanel.join.ad.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import cn.melsadex.android.net.imgcache.BaseImageFetchTask;
import cn.melsadex.android.net.imgcache.IImageProcessor;
import cn.melsadex.android.net.imgcache.ImageFetchListener;
import cn.melsadex.android.net.imgcache.ImageFetchTask;
import cn.melsadex.android.net.imgcache.ImageFetcher;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import cn.melsadex.android.reflect.SysUtils;
import cn.melsadex.android.util.IOUtils;
import cn.melsadex.android.util.JSONUtil;

import ipanel.join.configuration.Bind;
import ipanel.join.configuration.View;
import ipanel.join.widget.ActionUtils;
import ipanel.join.widget.IConfigView;
import ipanel.join.widget.PropertyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * 显示图片广告的控件，支持多种动画效果。
 * 可以通过setAdUri()方法指定配置文件路径。
 */
public class ImageAdView2 extends ImageSwitcher implements IConfigView {
    /**
     * 属性: 广告地址
     */
    public static final String PROP_AD_URI = "AdUri";
    /**
     * 属性: 随机切换动画效果
     */
    public static final String PROP_RANDOM_ANIMATION = "randomAnimation";
    private static final String TAG = ImageAdView2.class.getSimpleName();
    /**
     * Content Uri the ad description is read from; it stays null until a setAdUri call, and
     * setDefaultDrawable and onAttachedToWindow test for that.
     */
    private Uri mAdUri;
    /**
     * Position in imgAds.imgEntrys of the entry on screen; reset to 0 on each fresh parse and at
     * the end of each pass.
     */
    private int mIndex;
    /**
     * Set when observing is turned off by setAdUri or unregisterContentObserver, so
     * onAttachedToWindow does not register the observer again.
     */
    private boolean disableContentObserve = false;
    private ImageAd.ImageEntry mEntry;
    /**
     * Created without a Looper argument, so it runs on the thread that constructs the view;
     * message 0 is the only one it handles and is the rotation tick posted by showImage.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mAdData == null || mAdData.imgAds == null) {
                        return;
                    }
                    // Worked example: with three entries and a loop limit of 2, the tick after the
                    // third image makes mIndex 3, so mLoopCount becomes 1 and the data is
                    // reloaded; after the second pass mLoopCount is 2, which is not below the
                    // limit, so the rotation stops.
                    mIndex ++;
                    if (mIndex >= mAdData.imgAds.imgEntrys.size()) { // loop next
                        mLoopCount ++;
                        mIndex = 0;
                        if ((mLoopLimit == -1) 
                                || (mLoopCount < mLoopLimit)) {
                            // 当前广告已经播完，再次加载数据
                            Log.d(TAG, "current loop complete, reload data");
                            updateAdData();
                        } else {
                            // No tick is posted on this path, so the rotation ends whether the
                            // listener is told or the default image is shown.
                            if (mLoopCompleteListener != null) { // 广告循环已结束
                                mLoopCompleteListener.onLoopComplete(mLoopCount);
                            } else { // 显示默认图片
                                showDefaultImage();
                            }
                        }
                    } else {
                        showImage(true);
                    }
                    break;
            }
        }

    };
    /**
     * Number of full passes through the entry list since the last setAdUri.
     */
    private int mLoopCount = 0;
    /**
     * -1 loops forever; any other value is the number of passes before the loop-complete listener
     * fires or the default image shows.
     */
    private int mLoopLimit = -1;
    private boolean mRandomAnimation = true;
    private boolean mEnableAutoLayout = false;
    /**
     * Screen width divided by the design width; it multiplies the ad's position and size, and
     * divides the bitmap density when auto layout is on.
     */
    private float mAutoLayoutScale = 1.0f;
    private long mAdShowTime = 0L;
    private Drawable mDefaultImage = null;
    private boolean mLayoutType = false;
    /**
     * Registered on the ad's directory rather than the ad Uri itself, with descendants included,
     * so a change under that directory triggers a reload.
     */
    ContentObserver mObserver;
    private boolean mShowFocusFrame = false;
    /**
     * When true, images are set synchronously with setImageURI; when false, the shared image
     * fetcher loads them and reports back through a listener.
     */
    private boolean mLoadImageInUIThread = false;
    /**
     * Parsed ad description; replaced only when updateAdData parses, and read by the handler, the
     * layout code and showImage.
     */
    private ImageAd mAdData;
    private View mView;
    /**
     * Prefix of the ad Uri up to and including its last '/', joined with each entry's file name to
     * build the image Uri.
     */
    private String mAdRootUri;

    public ImageAdView2(Context context) {
        super(context);
        // new Handler() here makes the observer's callbacks run on the constructing thread; the
        // observer holds this view only weakly.
        mObserver = new MyObserver(new Handler(), this);
        init();
    }

    public ImageAdView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mObserver = new MyObserver(new Handler(), this);
        init();
    }

    /**
     * 图片切换监听器
     */
    public interface OnImageSwitchListener {

        /**
         * 图片进入视觉
         *
         * @param imageAd
         * @param imageUri
         */
        void beforeImageSwitch(ImageAdView2 imageAd, Uri imageUri);
    }

    /**
     * 广告循环播放完成监听器
     */
    public interface OnLoopCompleteListener {

        /**
         * 循环播放完成
         *
         * @param loopCount
         */
        void onLoopComplete(int loopCount);
    }

    /**
     * 广告运行失败监听器
     */
    public interface OnLoopFailListener {
        /**
         * 运行失败
         */
        void onLoopFail();
    }

    protected void init() {
        // The factory supplies the switcher's image views, each stretched to fill it; showImage
        // casts the current and next views to ImageView, so it relies on this.
        setFactory(new ViewFactory() {

            public android.view.View makeView() {
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                return iv;
            }
        });
    }

    /**
     * 设置默认图片
     *
     * @param d
     */
    public void setDefaultDrawable(Drawable d) {
        this.mDefaultImage = d;
        // Before any ad Uri there is nothing to load: the default shows, and no listener hears of
        // a failure.
        if (mAdUri != null) {
            updateAdData();
        } else {
            showDefaultImage();
        }
    }

    /**
     * 是否启动自动重新布局
     *
     * @param enable
     */
    public void setAutoLayoutEnabled(boolean enable) {
        this.mEnableAutoLayout = enable;
        // Has no effect until ad data has been parsed; updateAdData calls updateAdLayout again
        // after each parse.
        updateAdLayout();
    }

    /**
     * 设置布局类型
     * 
     * @param type布局类型，true表示FrameLayout布局， false表示AbsoluteLayout布局
     */
    public void setLayoutType(boolean type) {
        // Only stored; it takes effect at the next updateAdLayout, which runs after each parse or
        // setAutoLayoutEnabled call.
        this.mLayoutType = type;
    }

    /**
     * 根据设计的目标虚拟机宽度调整布局
     *
     * @param targetWidth
     * 目标虚拟机宽度像素
     */
    public void setAutoLayoutTargetWidth(float targetWidth) {
        // screen size related to target size
        mAutoLayoutScale = getResources().getDisplayMetrics().widthPixels 
                / targetWidth;
    }

    /**
     * 是否使用随机的切换动画
     *
     * @param enable
     * true表示使用随机动画，默认为true, false表示不使用动画
     */
    public void setRandomAnimationEnabled(boolean enable) {
        // Read in showImage before each switch; only when true does showImage ask SwitchAnimations
        // to pick an animation.
        this.mRandomAnimation = enable;
    }

    /**
     * 设置广告Uri
     *
     * @param contentUri
     * 广告变量路径
     * @param loopLimit
     * 循环播放次数, -1表示无限循环，其他表示循环播放次数
     */
    public void setAdUri(String contentUri, int loopLimit) {
        // Observing content changes is on by default.
        setAdUri(contentUri, loopLimit, true);
    }

    /**
     * 设置广告Uri
     *
     * @param contentUri
     * 广告变量路径
     * @param loopLimit
     * 循环播放次数, -1表示无限循环，其他表示循环播放次数
     * @param observeChange
     * 是否监听广告变量变化
     */
    public void setAdUri(String contentUri, int loopLimit,
                         boolean observeChange) {
        // The limit is stored before the reload, so the first pass already counts against it.
        this.mLoopLimit = loopLimit;
        setAdUri(contentUri, observeChange);
    }

    private String mAdId;
    private int mAdShowType;
    private String mLastJson;
    
    /**
     * Keeps the current loop limit; the id and class only change the show time chosen by
     * getCurrentAdShowTime.
     */
    public void setAdUri(String contentUri, String resourceId, int classId) {
        mAdId = resourceId;
        mAdShowType = classId;
        Log.d(TAG, "mAdId = " + mAdId +" ,mAdShowType =" + mAdShowType);
        setAdUri(contentUri, true);
        
    }

    public int getCurrentAdShowTime() {
        // Returns the seconds for one whole pass, which showImage splits evenly among entries:
        // class 1 gives 2 for id "145" and 4 for any other id, anything else gives 6; e.g. 6
        // seconds over 4 entries posts each tick after 6000 / 4 = 1500 ms.
        if (mAdShowType == 1) {
            if ("145".equals(mAdId)) {
                return 2;
            }
            return 4; // 其他循环广告4秒
        }
        return 6; // 默认循环6秒
    }

    /**
     * 设置广告Uri
     *
     * @param contentUri
     * 广告变量路径
     * @param observeChange
     * 是否监听内容变化
     */
    public void setAdUri(String contentUri, boolean observeChange) {
        // Trimming throws on a null string before any state changes.
        contentUri = contentUri.trim();
        Log.d(TAG, "setAdUri uri=" + contentUri);
        disableContentObserve = !observeChange;
        // Clearing mLastJson makes updateAdData parse the new text even if it matches the previous
        // ad's.
        mLoopCount = 0;
        mLastJson = null;
        // Removing any earlier registration first keeps the observer registered at most once.
        unregisterContentObserverInternal();
        mAdUri = Uri.parse(contentUri);
        // For a Uri whose path ends in /ads/ad.js the root ends in /ads/, and entry files are
        // looked up there.
        mAdRootUri = contentUri.substring(0, contentUri.lastIndexOf('/') + 1);
        if (!disableContentObserve) {
            getContext().getContentResolver().registerContentObserver(
                    Uri.parse(mAdRootUri), true, mObserver);
        }
        updateAdData();
    }

    private void unregisterContentObserverInternal() {
        getContext().getContentResolver().unregisterContentObserver(
                mObserver);
    }

    /**
     * 禁止监听广告变化
     */
    public void unregisterContentObserver() {
        Log.d(TAG, "unregisterContentObserver");
        // The flag keeps onAttachedToWindow from registering again; a later setAdUri with
        // observing on clears it.
        disableContentObserve = true;
        unregisterContentObserverInternal();
    }

    /**
     * 获取广告内容
     * 
     * @return 广告内容
     */
    public ImageAd getAdData() {
        // Returns the live object used by the rotation.
        return mAdData;
    }

    protected void updateAdData() {
        Log.d(TAG, "updateAdData");
        try {
            InputStream is = getContext().getContentResolver()
                    .openInputStream(mAdUri);
            // The text is decoded as GBK; a body such as var ad = {...} is cut to what follows the
            // first '=' so the JSON parser gets the object alone.
            String json = new String(IOUtils.IS2ByteArray(is), "GBK");
            Log.d(TAG, json);
            if (json.trim().startsWith("var")) {
                json = json.substring(json.indexOf('=') + 1).trim();
            }
            // This branch needs mIndex at or past the entry count; the handler resets mIndex to 0
            // before calling, so from there it is taken only for an empty list, and other
            // unchanged text is parsed again and restarts at the first entry.
            if (json.equals(mLastJson) && (mAdData != null 
                    && mAdData.imgAds != null
                    && mAdData.imgAds.imgEntrys.size() <= mIndex)) {
                Log.d(TAG, "updateAdData no data change");
                mHandler.removeMessages(0);
                Log.d(TAG, "total show time =" + getCurrentAdShowTime());
                if (mAdData.imgAds.imgEntrys.size() > 1) { // 多图片广告再次启动轮播逻辑
                    mHandler.sendEmptyMessageDelayed(0, getCurrentAdShowTime()
                            * 1000 / mAdData.imgAds.imgEntrys.size());
                }
            } else {
                // Any failure from here on, in parsing or in showing, lands in the catch below.
                mAdData = JSONUtil.fromJSON(json, ImageAd.class);
                // Accepts a description whose top level is the ImageAds object itself rather than
                // an ImageAd that wraps it.
                if (mAdData.imgAds == null) { // 尝试直接加载ImageAds
                    Log.d(TAG, "no imgAds, try to load ImageAds directly from json");
                    mAdData.imgAds = JSONUtil.fromJSON(json,
                            ImageAd.ImageAds.class);
                }
                // New data always restarts at the first entry, shown without animation in the
                // current view.
                mIndex = 0;
                updateAdLayout();
                setVisibility(VISIBLE);
                // UI-thread loading has no completion callback to hide the background, so it is
                // made transparent here; the fetcher path does this in its listener on success.
                if (getBackground() != null
                        && mLoadImageInUIThread) {
                    getBackground().setAlpha(0); // 避免默认背景显示在前面
                }
                Log.d(TAG, "updateAdData with data change");
                showImage(false);
                // Recorded only after showImage returns, so text whose display threw is parsed
                // again on the next call.
                mLastJson = json;
            }
        } catch (Exception e) {
            Log.e(TAG, "updateAdData exception " + e);
            // Stops the rotation; the loop-complete listener hears of the failure only for a
            // finite loop, while the fail listener always does.
            mHandler.removeMessages(0);
            if (mLoopCompleteListener != null) { // 广告循环已结束
                if (mLoopLimit != -1) {
                    mLoopCompleteListener.onLoopComplete(mLoopCount);
                }
            }
            if (mFailListener != null) { // 广告加载失败
                mFailListener.onLoopFail();
            }
            showDefaultImage();
            // Forgetting the text makes the next call parse afresh even if it is unchanged.
            mLastJson = null;
        }
    }

    void showDefaultImage() {
        Log.d(TAG, "showDefaultImage, mDefaultImage=" + mDefaultImage);
        // Without a default drawable the view's background is made opaque again, so it shows in
        // place of the image.
        if (mDefaultImage == null && getBackground() != null) {
            getBackground().setAlpha(255);
        }
        if (getNextView() != null) {
                setImageDrawable(mDefaultImage);
        }
    }

    /**
     * Truncates toward zero after scaling: "1280" with a scale of 1.5 gives 1920; non-numeric or
     * null text throws NumberFormatException, which updateAdLayout catches.
     */
    protected int getScaledSize(String str) {
        return (int) (Integer.parseInt(str) * mAutoLayoutScale);
    }

    /**
     * 更新布局
     */
    public void updateAdLayout() {

        // Both branches act only with auto layout on, a parent of the matching kind and parsed
        // data; otherwise the current layout params stay.
        if (mLayoutType) {// FrameLayout布局
            if(mEnableAutoLayout 
                    && (getParent() instanceof FrameLayout)
                    && (mAdData != null)) {
                try {
                    // Unqualified LayoutParams resolves to FrameLayout.LayoutParams, inherited
                    // through ImageSwitcher; x and y become the left and top margins.
                    LayoutParams lp = new LayoutParams(
                            getScaledSize(mAdData.width),
                            getScaledSize(mAdData.height));
                    lp.leftMargin = getScaledSize(mAdData.x);
                    lp.topMargin = getScaledSize(mAdData.y);
                    setLayoutParams(lp);
                    requestLayout();
                    Log.d(TAG, "set FrameLayout compeleted");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else { // AbsoluteLayout布局
            if (mEnableAutoLayout 
                    && (getParent() instanceof AbsoluteLayout)
                    && (mAdData != null)) {
                try {
                    // Here x and y are given to AbsoluteLayout as the view's position.
                    AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                            getScaledSize(mAdData.width),
                            getScaledSize(mAdData.height),
                             getScaledSize( mAdData.x),
                            getScaledSize(mAdData.y));
                    setLayoutParams(lp);
                    requestLayout();
                    Log.d(TAG, "set AbsoluteLayout compeleted");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 添加图片切换监听器
     *
     * @param listener
     */
    public void setOnImageSwitchListener(OnImageSwitchListener listener) {
        this.mImageSwitchListener = listener;
    }

    /**
     * 添加广告运行完成回调
     *
     * @param listener
     */
    public void setOnLoopCompleteListener(OnLoopCompleteListener listener) {
        // Whether this is set also decides the end of a finite loop: with it set, the handler does
        // not show the default image.
        this.mLoopCompleteListener = listener;
    }

    /**
     * 添加广告加载失败回调
     */
    public void setOnLoopFailListener(OnLoopFailListener listener) {
        this.mFailListener = listener;
    }

    private OnLoopFailListener mFailListener;

    private OnImageSwitchListener mImageSwitchListener;

    private OnLoopCompleteListener mLoopCompleteListener;

    /**
     * 显示图片
     *
     * @param animate
     * 是否使用动画
     */
    protected void showImage(boolean animate) {
        // Removing any pending tick first keeps at most one tick queued, whichever path called
        // this.
        mHandler.removeMessages(0);
        if (this.mAdData != null && this.mAdData.imgAds != null
                && mAdData.imgAds.imgEntrys.size() > mIndex) {
            mEntry = mAdData.imgAds.imgEntrys.get(mIndex);
            // Entry file names are relative to the ad's directory.
            String adImgFullUri = mAdRootUri + mEntry.getFileName();
            Log.d(TAG, "show image animate=" + animate + ", uri: "
                    + adImgFullUri);
            final Uri uri = Uri.parse(adImgFullUri);
            if (mRandomAnimation) {
                SwitchAnimations.setRandomAnimation(this);
            }
            if (mImageSwitchListener != null) {
                // Called before loading starts, with the plain file Uri even for videos.
                mImageSwitchListener.beforeImageSwitch(this, uri);
            }

            Uri encodedUri = uri;

            // Video files are wrapped in the video-image scheme with the original Uri URL-encoded
            // in the curl query, which sends them to VideoImageProcessor in the fetcher.
            if (isVideoImage(encodedUri)) {
                encodedUri = Uri.parse("video-image://?curl="
                        + URLEncoder.encode(uri.toString()));
            }

            // Animated switches load into the hidden view and flip to it once loaded; an
            // unanimated show replaces the picture in the current view.
            if (animate) {
                Log.d(TAG, "show next, displayChild = " + getDisplayedChild());
                ImageView imageView = (ImageView) getNextView();
                loadImage(encodedUri, imageView, true);
            } else {
                Log.d(TAG, "show displayChild = " + getDisplayedChild());
                ImageView imageView = (ImageView) getCurrentView();
                loadImage(encodedUri, imageView, false);
            }
            Log.d(TAG, "show image end uri = " + adImgFullUri);
            // The tick is posted when loading starts, not when it ends, so a slow load shortens
            // its image's time on screen; e.g. 4 seconds over 3 entries gives 4000 / 3 = 1333 ms.
            if (mAdData.imgAds.imgEntrys.size() > 0) {
                mHandler.sendEmptyMessageDelayed(0, getCurrentAdShowTime()
                        * 1000 / mAdData.imgAds.imgEntrys.size());
            }
        } else {
            // An index past the list, including an empty list, posts no tick, so the rotation
            // stops here.
            if (mLoopCompleteListener != null) { // 广告循环已结束
                if (mLoopLimit != -1) {
                    mLoopCompleteListener.onLoopComplete(mLoopCount);
                }
            }
        }
    }

    /**
     * @param uri
     * @param imageView
     */
    protected void loadImage(final Uri uri, final ImageView imageView,
            final boolean showNext) {
        // setImageURI loads synchronously, so the switch can follow at once.
        if (mLoadImageInUIThread) {
            imageView.setImageURI(uri);
            if (showNext) {
                showNext();
            }
        } else {
            ImageFetcher mFetcher = SharedImageFetcher
                    .getSharedFetcher(getContext());
            // Registers the video-frame processor under the scheme that showImage gives video
            // Uris.
            mFetcher.addImageProcessor("video-image",
                    new VideoImageProcessor());
            BaseImageFetchTask task = mFetcher.getBaseTask(uri.toString());
            task.setTaskCachePolicy(ImageFetchTask.CachePolicy.NO_CACHE);
            // With scaling on, the bitmap density is screen density divided by the scale, e.g. 240
            // / 1.5 = 160.
            if (mEnableAutoLayout && mAutoLayoutScale != 1.0f) {
                task.setBitmapDensity((int) (getResources()
                        .getDisplayMetrics().densityDpi / mAutoLayoutScale));
            }
            task.setListener(new ImageFetchListener() {

                public void OnComplete(int status) {
                    Log.d(TAG, "loadImage complete showNext=" + showNext
                            + " status=" + status + ", uri="
                            + uri + ", imageDrawable="
                            + imageView.getDrawable());
                    // Status 0 is taken as success: the background is hidden and, for animated
                    // switches, the loaded next view is brought forward; any other status shows
                    // the default image.
                    if (status == 0) {
                        if (getBackground() != null) {
                            getBackground().setAlpha(0);
                        }
                        if (showNext) {
                            showNext();
                        }
                    } else {
                        showDefaultImage();
                    }
                }
            });
            // The picture the view shows now is handed to the task as its loading bitmap.
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                task.setLoadingBitmap(((BitmapDrawable) drawable).getBitmap());
                Log.d(TAG, "loadImage, loading bitmap=" 
                        + task.getLoadingBitmap());
            } else {
                Log.d(TAG, "loadImage, no loading bitmap, drawable="
                        + drawable + ", imageView=" + imageView);
            }
            mFetcher.loadImage(task, imageView);
        }
    }

    public boolean isVideoImage(Uri uri) {
        // 判断uri是否为视频地址
        boolean video = false;
        // Checks the encoded path's extension case-insensitively, so a query string does not
        // affect it; a null Uri or path only logs and returns false.
        if (uri != null && uri.getEncodedPath() != null) {
            String encodedPath = uri.getEncodedPath().toLowerCase();
            if (encodedPath.endsWith(".mpeg") || encodedPath.endsWith(".mpg")
                    || encodedPath.endsWith(".mp4")
                    || encodedPath.endsWith(".m4v")
                    || encodedPath.endsWith(".ts")) {
                video = true;
            }
        } else if (uri != null) {
            Log.d(TAG, "loadVideoFrame invalid encodedPath: "
                    + uri.getEncodedPath());
        } else {
            Log.d(TAG, "loadVideoFrame uri is null");
        }
        return video;
    }

    public static class VideoImageProcessor implements IImageProcessor {

        public Bitmap processBitmap(String encodedUri, ImageFetchTask task) {
            Log.d(TAG, "load video iframe uri=" + encodedUri);

            // Runs inside the fetcher with no view at hand, so the application context supplies
            // the content resolver and cache directory.
            Context ctx = SysUtils.currentApplication();
            Bitmap bitmap = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            File temp = null;
            try {
                Uri uri = Uri.parse(encodedUri);
                Uri curl = Uri.parse(uri
                        .getQueryParameter("curl"));
                Log.d(TAG, "load video iframe curl="
                        + curl.toString());
                // 复制到临时文件后从其绝对路径读取视频帧
                temp = File.createTempFile("vframe", "",
                        ctx.getCacheDir());
                IOUtils.streamCopy(ctx.getContentResolver()
                        .openInputStream(curl),
                        new FileOutputStream(temp));
                Log.d(TAG,
                        "loadVideoFrame from "
                                + temp.getAbsolutePath() + ", size="
                                + temp.length());
                // MediaMetadataRetriever reads the copy by its file path.
                retriever.setDataSource(temp.getAbsolutePath());
                // A negative time lets the retriever choose a representative frame.
                bitmap = retriever.getFrameAtTime(-1);
                Log.d(TAG, "loadVideoFrame bitmap=" + bitmap);
            } catch (Exception ex) {
                // Any failure is only printed, and the method returns null.
                ex.printStackTrace();
            } finally {
                // The retriever is released and the temporary copy deleted whether or not a frame
                // was read.
                try {
                    retriever.release();
                } catch (Exception ex) {
                }
                if (temp != null) {
                    temp.delete();
                }
            }
            return bitmap;
        }
    }

    static class MyObserver extends ContentObserver {

        /**
         * Weak so that a registered observer does not keep a detached view alive.
         */
        WeakReference<ImageAdView2> hostReference;

        public MyObserver(Handler handler, ImageAdView2 host) {
            super(handler);
            hostReference = new WeakReference<ImageAdView2>(host);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (hostReference != null) {
                ImageAdView2 host = hostReference.get();
                if (host != null) {
                    // Changes are ignored while the view is hidden or gone.
                    if (host.getVisibility() == android.view.View.VISIBLE) {
                        Log.d(TAG, "MyObserver content changed, update data");
                        host.updateAdData();
                    }
                }
            }
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow disableContentObserve = "
                + disableContentObserve);
        // Registers again only when a Uri is set and observing was not turned off, since detaching
        // removed the registration.
        if (mAdUri != null && !disableContentObserve) {
            // setAdUri may have registered it already.
            unregisterContentObserverInternal();
            getContext().getContentResolver().registerContentObserver(
                    Uri.parse(mAdRootUri), true, mObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops both the rotation and the observer; reattaching restores only the
        // observer, so rotation resumes when content changes or data is set again.
        mHandler.removeMessages(0);
        unregisterContentObserverInternal();
        super.onDetachedFromWindow();
    }

    public ImageAdView2(Context context, View data) {
        // Builds the view from configuration data: common properties first, then the animation
        // flag, then the ad Uri.
        this(context);
        mView = data;
        PropertyUtils.setCommonProperties(this, data);
        Bind bind = data.getBindByName(PROP_RANDOM_ANIMATION);
        if (bind != null) {
            setRandomAnimationEnabled(
                    Boolean.parseBoolean(bind.getValue().getvalue()));
        }
        bind = data.getBindByName(PROP_AD_URI);
        if (bind != null) {
            // A null id with class 1 gives each pass 4 seconds in getCurrentAdShowTime, with the
            // loop limit left at its default of -1.
            setAdUri(bind.getValue().getvalue(),null,1);
        }
    }
    
    /**
     * 设置是否在UI线程中加载图片
     * @param inUiThread
     */
    public void setLoadImageInUiThread(boolean inUiThread) {
        // Read at each load, so it can change between images; it also decides whether updateAdData
        // hides the background at once.
        mLoadImageInUIThread = inUiThread;
    }

    public View getViewData() {
        return mView;
    }

    public void onAction(String action) {
        ActionUtils.handleAction(this, mView, action);
    }

    public boolean showFocusFrame() {
        return mShowFocusFrame;
    }

    public void setShowFocusFrame(boolean showFrame) {
        this.mShowFocusFrame = showFrame;
    }
}
