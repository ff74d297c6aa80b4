/*
 * Draws a selector drawable around the current focus view of a host ViewGroup, which must call
 * beforeDispatchDraw and afterDispatchDraw around its own child drawing so the selector lands
 * below or above the children. Each draw, drawSelector finds the focus view, computes the selector
 * rect from the focus position, the drawable padding and an optional IFocusTranslator, and when
 * animation is enabled it moves the bounds from begin to target as animProgress rises from 0 to 1.
 * InvalidateAnimation, started on the host, drives animProgress. A ViewTreeObserver listener turns
 * focus, scroll and pre-draw events into notifyFocusChanged, which posts a host invalidate at most
 * about once per 16 ms. release unregisters the listener and drops the host and drawable.
 */
package cn.melsadex.android.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;

import cn.melsadex.android.widget.IViewGroupSelector;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Draws a selector drawable over the focused child of a host ViewGroup.
 */
public class ViewGroupSelector {
    static final String TAG = ViewGroupSelector.class.getSimpleName();
    /**
     * Turns on the verbose logging in drawSelector and onPreDraw.
     */
    static boolean DEBUG = false;
    /**
     * The only message uiHandler acts on; its pending state is also how notifyFocusChanged merges
     * repeated requests.
     */
    protected static final int MSG_INVALIDATE = 0;
    /**
     * focus 动画移动效果
     */
    public static interface IFocusTranslator {

        /**
         * translate selector if need
         *
         * @param rect to-be-drawed rect
         * @param focus the selector is to select , i.e. the focus view
         */
        void translateSelector(Rect rect, View focus);

        /**
         * change focus view property, e.g. scale up/down
         *
         * @param focus the focus view
         * @param focused if true invoked at first focused,<br/>
         *                else invoked after moved to another view
         * @param animProgress animation progress, 0..1
         */
        void translateView(View focus, boolean focused, float animProgress);
    }

    /**
     * Grows the selector by focusZoom times the focus size, half on each side, and scales the
     * focus view by 1 + focusZoom * progress. With focusZoom 0.1 and a 200x100 focused rect, the
     * selector widens by 10 px left and right and 5 px top and bottom, and at progress 0.5 the
     * view scale is 1.05.
     */
    public static class ZoomTranslator implements IFocusTranslator {

        /**
         * Scratch rect reused on every call; only its width and height are read.
         */
        Rect subFocusRect = new Rect();
        protected float focusZoom;

        public ZoomTranslator(float focusZoom) {
            this.focusZoom = focusZoom;
        }

        @Override
        public void translateSelector(Rect tempRect, View focus) {
            focus.getFocusedRect(subFocusRect);
            // zoom the selector by focusZoom
            int w = (int)(subFocusRect.width() * focusZoom);
            int h = (int)(subFocusRect.height() * focusZoom);
            // Integer halving drops an odd pixel, so w = 21 widens each side by 10.
            tempRect.left = tempRect.left - w / 2;
            tempRect.right = tempRect.right + w / 2;
            tempRect.top = tempRect.top - h / 2;
            tempRect.bottom = tempRect.bottom + h / 2;
        }

        @Override
        public void translateView(View focus, boolean focused, float animProgress) {
            // the view zoom when focused by focusZoom
            float calcZoom = 1 + focusZoom * animProgress;
            focus.setScaleX(calcZoom);
            focus.setScaleY(calcZoom);
        }
    }

    /**
     * Holds this selector only through a WeakReference, so registering it on the host's
     * ViewTreeObserver does not by itself keep this object reachable.
     */
    protected InternalFocusChangeListener gFocusChangeListener = new InternalFocusChangeListener(this);
    /** last invalidate time, used to limit the invalidate frequency */
    protected long lastInvalidateTime = 0;

    /**
     * invalidate the host on the UI thread, delayed if the last invalidate
     * happened too recently to avoid continuous invalidating
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    // Rechecked at delivery because release may have cleared selector or host
                    // after the message was posted.
                    if (selector != null && host != null) {
                        host.invalidate();
                        // Recorded so notifyFocusChanged can delay the next invalidate until 16 ms
                        // have passed.
                        lastInvalidateTime = SystemClock.elapsedRealtime();
                    }
                    break;
            }
        }
    };
    protected Drawable selector;
    protected ViewGroup host;
    protected IFocusTranslator focusTranslator;
    /**
     * Filled from the drawable's getPadding on each draw; it pushes the selector outward past the
     * focus view's edges.
     */
    protected Rect padding = new Rect();

    /**
     * 动画时间
     */
    protected int animDuration = 200;
    /**
     * While false, drawSelector never starts an InvalidateAnimation, so the bounds follow the
     * computed rect directly.
     */
    protected boolean enableSelectorAnimation = false;
    // animation var begin
    protected float animProgress = 1.0f;
    /**
     * Bounds the selector moves from; taken from the drawable's current bounds, or from tempRect0
     * when movement is disabled.
     */
    protected Rect begin = new Rect();
    /**
     * Bounds the selector moves to; an empty target makes the next focus change jump without
     * animation.
     */
    protected Rect target = new Rect();
    /**
     * Selector rect computed in this draw, after the translator has been applied.
     */
    protected Rect tempRect = new Rect();
    /**
     * Copy of tempRect taken before the translator runs.
     */
    protected Rect tempRect0 = new Rect();
    /**
     * Focused rect inside an AdapterView that has no selected view.
     */
    protected Rect subFocusRect = new Rect();
    /** 是否冻结焦点的绘制 */
    protected boolean mFreezeSelector = false;
    /** 焦点是否变化 */
    protected boolean mSelectorChanged = false;
    // animation var end

    // 焦点绘制在focus view之上
    protected boolean drawSelecorOnTop = true;

    /** 焦点view排在同级的最上层 */
    protected boolean bringFocusToFront = false;
    /** 多层焦点过渡效果 */
    protected boolean multiSelectorTransitionEnabled = false;
    /** 禁用焦点的移动效果 */
    protected boolean disableSelectorMovement = false;
    /**
     * views whose properties were changed by the focus translator
     */
    protected HashSet<ViewAnimProgress> zoomingViews = new LinkedHashSet<ViewAnimProgress>();

    /**
     * Compared by identity in isFocusChanged; a cleared soft reference counts as a change.
     */
    protected SoftReference<View> lastFocus = null;
    /**
     * Remembers the focus view that onPreDraw already notified about, so each new focus triggers
     * only one notification.
     */
    protected SoftReference<View> lastNotifyFocus = null;
    /**
     * Drawable used for the last recorded focus; a different drawable now marks a selector change.
     */
    protected SoftReference<Drawable> lastSelector = null;
    /**
     * Drawn in place of the selector while an animation runs between two different selector
     * drawables.
     */
    protected Drawable transitionDrawable;

    /** 限定剪切区域 */
    protected boolean clipHostChildren = false;
    /** 限定剪切区域的偏移量 */
    protected Rect clipHostChildrenOffset;

    /**
     * Written by beforeDispatchDraw and restored by afterDispatchDraw, so both calls must pair
     * within one draw pass.
     */
    private int saveCount = -1;
    protected ISelectorHost selectorHost;

    /**
     * Asks the nearest ancestor selector to redraw after a scroll, but only when that selector
     * animates.
     */
    public static void notifyParentSelectorOnScroll(View v) {
        ViewGroupSelector vgs = getParentSelector(v);
        if (vgs != null && vgs.isSelectorAnimationEnabled()) {
            vgs.notifyFocusChanged();
        }
    }

    /**
     * Walks up the parent chain starting at v's parent, not at v. An ancestor implementing
     * IViewGroupSelector whose selector has no drawable or no host is skipped, and the search goes
     * on higher. It returns null at the root.
     */
    public static ViewGroupSelector getParentSelector(View v) {
        if (v != null) {
            ViewParent vp = v.getParent();
            if (vp instanceof IViewGroupSelector) {
                ViewGroupSelector vgs = ((IViewGroupSelector) vp).getViewGroupSelector();
                if (vgs.selector != null && vgs.host != null) {
                    return vgs;
                }
            }
            if (vp instanceof View) {
                return getParentSelector((View) vp);
            }
        }
        return null;
    }

    /**
     * No drawable is set yet, so nothing is drawn and no listener is registered until setSelector
     * is called.
     */
    public ViewGroupSelector(ViewGroup host) {
        this.host = host;
    }

    public void setMultiSelectorTransitionEnabled(boolean enabled) {
        multiSelectorTransitionEnabled = enabled;
    }

    public void disableSelectorMovement(boolean disable) {
        disableSelectorMovement = disable;
    }

    /** notify focus change or host animation, post invalidate immediately */
    public void notifyFocusChanged() {
        if (selector != null && host != null) {
            Animation anim = host.getAnimation();
            // Skips the request while any started, unfinished host animation runs, since
            // InvalidateAnimation already redraws every frame, or while an invalidate is still
            // pending, which merges bursts of events.
            if ((anim == null || !anim.hasStarted() || anim.hasEnded()) && !uiHandler.hasMessages(MSG_INVALIDATE)) {
                long now = SystemClock.elapsedRealtime();
                // reduce invalidate frequency
                long delta = now - lastInvalidateTime;
                // With the last invalidate 10 ms ago the message is delayed 6 ms. The starting
                // lastInvalidateTime of 0 gives a large delta, so the first request is sent at
                // once.
                if (delta >= 0 && delta < 16L) {
                    uiHandler.sendEmptyMessageDelayed(MSG_INVALIDATE, 16L - delta);
                } else {
                    uiHandler.sendEmptyMessage(MSG_INVALIDATE);
                }
            }
        }
    }

    public void setSelectorHost(ISelectorHost selectorHost) {
        this.selectorHost = selectorHost;
    }

    public ISelectorHost getSelectorHost() {
        return selectorHost;
    }

    /** set global host selector, register global focus listener */
    public void setSelector(Drawable d) {
        selector = d;
        if (host != null) {
            ViewTreeObserver viewTreeObserver = host.getViewTreeObserver();
            // Listeners can only be added or removed on a live observer; otherwise only the
            // invalidate below happens.
            if (viewTreeObserver.isAlive()) {
                // clear listeners before registering again
                viewTreeObserver.removeOnGlobalFocusChangeListener(gFocusChangeListener);
                viewTreeObserver.removeOnScrollChangedListener(gFocusChangeListener);
                viewTreeObserver.removeOnPreDrawListener(gFocusChangeListener);
                // Removing first keeps repeated calls from registering twice; a null drawable
                // leaves all three listeners unregistered.
                if (selector != null) {
                    viewTreeObserver.addOnGlobalFocusChangeListener(gFocusChangeListener);// register focus change
                    viewTreeObserver.addOnScrollChangedListener(gFocusChangeListener);// register scroll change
                    viewTreeObserver.addOnPreDrawListener(gFocusChangeListener);// selector changed
                }
            }
            // layout change, need re-draw
            host.postInvalidate();
        }
    }

    public void setTransitionDrawable(Drawable drawable) {
        transitionDrawable = drawable;
    }

    /**
     * Forgets the recorded focus and drawable and zeroes the bounds. On the next draw, begin is
     * copied from the zeroed bounds and target is empty, so the selector is placed directly
     * without a move animation.
     */
    public void resetSelector() {
        lastFocus = null;
        lastNotifyFocus = null;
        lastSelector = null;
        if (selector != null) {
            selector.setBounds(0, 0, 0, 0);
        }
        animProgress = 1.0f;
        begin.setEmpty();
        target.setEmpty();
        tempRect.setEmpty();
    }

    public void setDrawSelectorOnTop(boolean drawSelecorOnTop) {
        // Only a real change invalidates; the flag decides whether the selector is drawn before or
        // after the children.
        if (this.drawSelecorOnTop != drawSelecorOnTop) {
            this.drawSelecorOnTop = drawSelecorOnTop;
            host.postInvalidate();
        }
    }

    public boolean isDrawSelectorOnTop() {
        return drawSelecorOnTop;
    }

    public boolean isBringFocusToFront() {
        return bringFocusToFront;
    }

    public void setBringFocusToFront(boolean bringFocusToFront) {
        this.bringFocusToFront = bringFocusToFront;
    }


    /**
     * enable zoom focus, replaces any focus translator set before
     */
    public void setFocusZoom(float zoom) {
        // Unlike setFocusTranslator, it leaves zoomingViews and the current view scales as they
        // are.
        focusTranslator = new ZoomTranslator(zoom);
    }

    /**
     * enable custom focus translator, you could do some custom properties animation
     */
    public void setFocusTranslator(IFocusTranslator translator) {
        // reset old scale of the views to orignal scale
        if (focusTranslator != null) {
            // Each tracked view gets translateView with progress 0 from the old translator, which
            // for ZoomTranslator puts its scale back to 1.
            Iterator<ViewAnimProgress> it = zoomingViews.iterator();
            while (it.hasNext()) {
                focusTranslator.translateView(it.next().view, false, 0);
                it.remove();
            }
        }
        focusTranslator = translator;
        // Because target is now empty and animProgress is 1, the selector follows the computed
        // rect, and the first focus move afterwards jumps instead of animating.
        target = new Rect();
        animProgress = 1.0f;
        host.postInvalidate();
    }

    /**
     * set the animation duration of the selector ,
     * use {@link #enableSelectorAnimation(boolean)} to disable the default animation
     */
    public void setSelectorAnimDuration(int duration) {
        // Read only when an InvalidateAnimation is built, so it affects the next move that starts,
        // not one already running.
        animDuration = duration;
    }

    /**
     * enable or disable the selector moving animation
     */
    public void enableSelectorAnimation(boolean enable) {
        enableSelectorAnimation = enable;
    }

    public boolean isSelectorAnimationEnabled() {
        return enableSelectorAnimation;
    }


    /** must called by subclass, for higher controll of the focus view */
    public void beforeDispatchDraw(Canvas canvas) {
        if (!drawSelecorOnTop) {
            drawSelector(canvas);
        }

        // The clip covers the host's visible area in scrolled content coordinates, shrunk by the
        // offset. Scroll (0,50), a 300x400 host and offset (10,20,10,20) give the clip
        // (10,70,290,430).
        if (clipHostChildren) {
            saveCount = canvas.save();
            int mScrollX = host.getScrollX();
            int mScrollY = host.getScrollY();
            int mRight = host.getRight();
            int mLeft = host.getLeft();
            int mBottom = host.getBottom();
            int mTop = host.getTop();
            if (clipHostChildrenOffset != null) {
                canvas.clipRect(
                        clipHostChildrenOffset.left + mScrollX,
                        clipHostChildrenOffset.top + mScrollY,
                        (mScrollX + mRight - mLeft) - clipHostChildrenOffset.right,
                        (mScrollY + mBottom - mTop) - clipHostChildrenOffset.bottom
                );
            } else {
                canvas.clipRect(mScrollX, mScrollY, mScrollX + mRight - mLeft, mScrollY + mBottom - mTop);
            }
        }
    }

    /** must called by subclass, for higher controll of the focus view */
    public void afterDispatchDraw(Canvas canvas) {
        if (clipHostChildren) {
            // Undoes the clip saved in beforeDispatchDraw, so the selector drawn on top is not
            // limited by it.
            canvas.restoreToCount(saveCount);
        }
        if (drawSelecorOnTop) {
            drawSelector(canvas);
        }
    }

    /**
     * limit host drawing region, useful for layouts with some padding or padding clipToPadding = false,<br/>
     * but which means children drawing is also limited to the clip area,
     * e.g. translate items out of (0,0,w,h) will be hided
     */
    public void setClipHostChildren(boolean clip) {
        clipHostChildren = clip;
        // Only redraws if a drawable and host are set.
        notifyFocusChanged();
    }

    public void setClipHostChildrenOffset(Rect rect) {
        clipHostChildrenOffset = rect;
        notifyFocusChanged();
    }

    /**
     * freeze the selector bounds; while frozen the selector keeps its bounds,
     * unfreezing notifies a focus change so the selector is redrawn
     */
    public void freezeSelector(boolean freeze) {
        if (mFreezeSelector != freeze) {
            // While frozen, drawSelector still draws and still updates animation state, but it
            // leaves the drawable's bounds where they are.
            mFreezeSelector = freeze;
            if (!freeze) {
                notifyFocusChanged();
            }
        }
    }

    protected void drawSelector(Canvas canvas) {
        if (selector != null && host != null) {
            Drawable selector = this.selector;
            View focus;
            // The focus view comes from the explicit ISelectorHost first, then from a host that
            // implements ISelectorHost, and otherwise from the host's real focus. The two
            // ISelectorHost sources may also supply a per-view drawable.
            if (selectorHost != null) {
                focus = selectorHost.getSelectorView(host);
                if (focus != null) {
                    selector = selectorHost.getSelector(focus);
                }
            } else if (host instanceof ISelectorHost) {
                focus = ((ISelectorHost) host).getSelectorView(host);
                if (focus != null) {
                    selector = ((ISelectorHost) host).getSelector(focus);
                }
            } else {
                focus = host.findFocus();
            }
            if (DEBUG) {
                Log.d(TAG, "drawSelector focus = " + focus + ", selector=" + selector + ", host=" + host);
            }
            // A null per-view drawable, or the host being the focus itself, falls through to the
            // reset branch below.
            if (focus != null && selector != null && focus != host) {
                selector.getPadding(padding);

                boolean isAdapterView = focus instanceof AdapterView;
                // An AdapterView with a selected item has the selector drawn around that item.
                // Without one, the selector uses the adapter view's own focused rect.
                if (isAdapterView) {
                    // use the selected item view when there is one
                    AdapterView<?> av = (AdapterView<?>) focus;
                    View selectView = av.getSelectedView();
                    if (selectView != null) {
                        focus = selectView;
                        isAdapterView = false;// !!! avoid subFocusRect = left/top + av.focused.left/top
                    }
                }

                // Position of the focus view is taken from ScreenUtils with the host as reference,
                // so the selector rect is in the host's drawing coordinates.
                int focusLeft = ScreenUtils.getLeftInWindow(focus, host);
                int focusTop = ScreenUtils.getTopInWindow(focus, host);
                if (isAdapterView) {
                    // offset by the focused rect inside the adapter view
                    focus.getFocusedRect(subFocusRect);
                    focusLeft += subFocusRect.left;
                    focusTop += subFocusRect.top;
                }
                int focusWidth = isAdapterView ? subFocusRect.width() : focus.getWidth();
                int focusHeight = isAdapterView ? subFocusRect.height() : focus.getHeight();

                // A focus view at (100,50) of size 200x80 with 10 px padding on every side gives
                // (90,40,310,140).
                tempRect.set(
                        focusLeft - padding.left,
                        focusTop - padding.top,
                        focusLeft + focusWidth + padding.right,
                        focusTop + focusHeight + padding.bottom);
                // The focus view may rewrite the rect in place before the translator sees it.
                if (focus instanceof IFocusRegionHandler) {
                    ((IFocusRegionHandler) focus).handleFocusRegion(tempRect);
                }
                tempRect0.set(tempRect);
                if (focusTranslator != null) {
                    focusTranslator.translateSelector(tempRect, focus);
                }

                if (DEBUG) {
                    Log.d(TAG, "drawSelector tempRect = " + tempRect + ", target=" + target + ", progress=" + animProgress + ", host="+host);
                }

                if (enableSelectorAnimation) {

                    // Nothing here runs while the computed rect equals the last target.
                    if (!tempRect.equals(target)) {
                        // check multi-level layout focus change transition
                        mSelectorChanged = isSelectorChanged(selector);
                        // The new drawable takes the old one's bounds, so begin copied below
                        // starts the move where the previous selector was drawn.
                        if (multiSelectorTransitionEnabled && isSelectorChanged(selector) && lastSelector != null) {
                            Drawable dd = lastSelector.get();
                            if (dd != null) {
                                selector.setBounds(dd.getBounds());
                                if (transitionDrawable != null) {
                                    transitionDrawable.setBounds(dd.getBounds());
                                }
                            }
                        }
                        if (!isFocusChanged(focus)) {
                            // random notify update
                            if (DEBUG) {
                                Log.d(TAG, "drawSelector focus not changed");
                            }
                            // Same focus but a new rect, as after a scroll: a running move is
                            // retargeted. At rest the bounds simply follow tempRect below.
                            if (animProgress < 1.0f) {
                                // maybe during animating, need target change, as focus not changed
                                target.set(tempRect);
                            }
                        } else {

                            // With movement disabled, begin is the new focus's untranslated rect,
                            // so the selector only grows into the translated rect (with
                            // ZoomTranslator, from unzoomed to zoomed) instead of sliding from the
                            // old focus.
                            if (disableSelectorMovement) {
                                begin.set(tempRect0);
                            } else {
                                selector.copyBounds(begin);
                            }
                            // The first focus after a reset, or after the target was cleared, has
                            // an empty rect and is placed without animation.
                            if (!target.isEmpty() && !begin.isEmpty()) {
                                animProgress = 0;
                                Animation animation = host.getAnimation();
                                if (animation != null) {
                                    // Cancelling any running host animation, including an earlier
                                    // InvalidateAnimation, lets the new one restart from 0.
                                    animation.cancel();
                                }
                                // The animation is started after the current draw pass rather than
                                // inside it. animProgress is already 0, so this frame draws at the
                                // begin rect. A release in between leaves it unstarted.
                                host.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // animation
                                        if (host != null) {
                                            host.startAnimation(new InvalidateAnimation());
                                        }
                                    }
                                });
                            }
                            if (bringFocusToFront) {
                                // Changes the focus view's drawing order among its siblings.
                                focus.bringToFront();
                            }
                            target.set(tempRect);
                            lastFocus = new SoftReference<>(focus);
                            lastSelector = new SoftReference<>(selector);
                            // Cleared so onPreDraw can notify again for whichever view becomes
                            // focused next.
                            lastNotifyFocus = null;
                        }
                    }
                }

                if (!mFreezeSelector) {
                    // Linear interpolation with truncation: begin.left 0, target.left 100 and
                    // progress 0.25 give left 25.
                    if (animProgress < 1.0f) {
                        selector.setBounds((int) (begin.left + (target.left - begin.left) * animProgress), (int) (begin.top + (target.top - begin.top)
                                * animProgress), (int) (begin.right + (target.right - begin.right) * animProgress), (int) (begin.bottom + (target.bottom - begin.bottom)
                                * animProgress));
                    } else {
                        selector.setBounds(tempRect);
                    }
                    if (transitionDrawable != null) {
                        // Keeps the transition drawable on the same bounds as the selector.
                        transitionDrawable.setBounds(selector.getBounds());
                    }
                }
                // 特殊过渡动画处理
                if (animProgress < 1.0f && transitionDrawable != null && mSelectorChanged) {
                    transitionDrawable.draw(canvas);
                } else {
                    selector.draw(canvas);
                    mSelectorChanged = false;
                }

                // Runs on every draw so the translator follows animProgress frame by frame.
                translateViews(focus);
                if (DEBUG) {
                    Log.d(TAG, "drawSelector end tempRect = "
                            + tempRect + ", target=" + target
                            + ", progress=" + animProgress
                            + ", focus=" + focus
                            + ", fscale=" + focus.getScaleX()
                    );
                }
            } else {
                // With no drawable focus, the next focus is treated as new and, since target is
                // empty, is placed without a move animation.
                lastFocus = null;
                target.setEmpty();

                // Focus may be null here; the call still lets previously zoomed views shrink back.
                translateViews(focus);
            }
        }
    }

    protected boolean isSelectorChanged(Drawable selector) {
        // Identity comparison; a missing or cleared reference counts as changed.
        return lastSelector == null || lastSelector.get() != selector;
    }

    protected boolean isFocusChanged(View focus) {
        return lastFocus == null || lastFocus.get() != focus;
    }

    /**
     * The focused view follows animProgress directly. A view that lost focus can only lower its
     * progress, to min(progress, 1 - animProgress): a view at 1.0 drops to 0.7 when the new move
     * reaches 0.3. It leaves the set once it reaches 0 or is detached. With animation disabled,
     * animProgress stays 1, so it drops to 0 at once.
     */
    protected void translateViews(View focus) {
        if (focusTranslator != null) {
            long start = SystemClock.currentThreadTimeMillis();
            if (focus != null && !zoomingViews.contains(focus)) {
                // Duplicates are not added, because ViewAnimProgress equality is by identity of
                // the wrapped view.
                zoomingViews.add(new ViewAnimProgress(focus));
            }
            // restore origin zoom of views added here
            Iterator<ViewAnimProgress> it = zoomingViews.iterator();
            while (it.hasNext()) {
                ViewAnimProgress vap = it.next();
                View view = vap.view;
                // scale focused view to zoom value
                if (view.hasFocus()) {
                    vap.progress = animProgress;
                    focusTranslator.translateView(view, true, animProgress);
                } else {
                    // restore others views origin scale
                    if (vap.progress > 0) {
                        vap.progress = Math.min(vap.progress, 1.0f - animProgress);
                        focusTranslator.translateView(view, false, vap.progress);
                    }

                    if (vap.progress == 0 || view.getParent() == null) {
                        it.remove();
                    }
                }
            }
            // Measures thread CPU time around the translator calls and warns when they take more
            // than 20 ms.
            long end = SystemClock.currentThreadTimeMillis();
            if (end - start > 20) {
                Log.w(TAG, focusTranslator + " is doing too much work in translateView!");
            }
        }
    }

    /** release resources, in final method */
    @Override
    protected void finalize() throws Throwable {
        // Removes the listeners if release was not called earlier.
        release();
        super.finalize();
    }

    public ViewGroup getHost() {
        return host;
    }

    /**
     * Afterwards the null checks in drawSelector, notifyFocusChanged and the message handler turn
     * them into no-ops.
     */
    public void release() {
        // del listener
        if (host != null && gFocusChangeListener != null) {
            ViewTreeObserver vto = host.getViewTreeObserver();
            if (vto.isAlive()) {
                // clear listener
                vto.removeOnGlobalFocusChangeListener(gFocusChangeListener);
                vto.removeOnScrollChangedListener(gFocusChangeListener);
                vto.removeOnPreDrawListener(gFocusChangeListener);
            }
        }

        // finalize references
        selector = null;
        host = null;
    }

    /**
     * Pairs a tracked view with the last progress passed to the translator for it; equality and
     * hashCode both go through the wrapped view.
     */
    class ViewAnimProgress {
        public ViewAnimProgress(View v) {
            view = v;
        }
        float progress;
        View view;

        @Override public boolean equals(Object o) {
            if (o instanceof ViewAnimProgress) {
                return view == ((ViewAnimProgress) o).view;
            }
            return super.equals(o);
        }

        @Override public int hashCode() {
            return view.hashCode();
        }
    }

    /**
     * Forwards focus and scroll events from the host's ViewTreeObserver to notifyFocusChanged, and
     * on pre-draw detects focus views that changed without a focus event, such as a new view
     * returned by ISelectorHost.
     */
    private static class InternalFocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener,
            ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnPreDrawListener {

        final WeakReference<ViewGroupSelector> ref;

        public InternalFocusChangeListener(ViewGroupSelector holder) {
            ref = new WeakReference<>(holder);
        }

        @Override public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            ViewGroupSelector vgs = ref.get();
            if (vgs != null && vgs.selector != null && vgs.host != null) {
                vgs.notifyFocusChanged();
            }
        }

        @Override public boolean onPreDraw() {
            ViewGroupSelector vgs = ref.get();
            // Only checks when animation is enabled and a focus has already been recorded by
            // drawSelector.
            if (vgs != null && vgs.enableSelectorAnimation && vgs.lastFocus != null) {
                View focus;
                if (vgs.selectorHost != null) {
                    focus = vgs.selectorHost.getSelectorView(vgs.host);
                } else if (vgs.host instanceof ISelectorHost) {
                    focus = ((ISelectorHost) vgs.host).getSelectorView(vgs.host);
                } else {
                    focus = vgs.host.findFocus();
                }
                // notify once per newly found focus view
                if (focus != null && vgs.lastFocus != null && vgs.isFocusChanged(focus)) {
                    // The same unrecorded focus notifies once until drawSelector records it and
                    // clears lastNotifyFocus.
                    if (vgs.lastNotifyFocus == null || vgs.lastNotifyFocus.get() != focus) {
                        if (DEBUG) {
                            Log.d(TAG, "onPreDraw notify host="+vgs.host+", focus="+focus);
                        }
                        vgs.lastNotifyFocus = new SoftReference<>(focus);
                        vgs.notifyFocusChanged();
                    }
                }
            }
            // Returning true lets the current draw go ahead.
            return true;
        }

        @Override public void onScrollChanged() {
            ViewGroupSelector vgs = ref.get();
            if (vgs != null && vgs.selector != null && vgs.host != null) {
                vgs.notifyFocusChanged();
            }
        }
    }

    /**
     * Used only as a frame clock on the host: it leaves the Transformation untouched, copies the
     * interpolated time into animProgress and asks for another frame.
     */
    protected class InvalidateAnimation extends Animation {
        public InvalidateAnimation() {
            setDuration(animDuration);
        }

        @Override protected void applyTransformation(float interpolatedTime, Transformation t) {

            animProgress = interpolatedTime;
            if (host != null) {
                ViewCompat.postInvalidateOnAnimation(host);
            }
        }
    }

    /**
     * Supplies the view to draw the selector around and the drawable for it; a null view or
     * drawable draws nothing.
     */
    public interface ISelectorHost {
        /** return selector view when draw host */
        View getSelectorView(ViewGroup host);

        Drawable getSelector(View selectorView);
    }

    /**
     * the focus region is not included child view's bounds, such listview/gridview etc
     */
    public interface IFocusRegionHandler {
        void handleFocusRegion(Rect rect);
    }
}
