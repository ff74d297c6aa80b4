package android.support.v4.view;

/**
 * 闲置状态。
 *
 */
public interface IdleStateListener {
    // 闲置状态变化时回调，参数为新的状态值
    void onIdleStateChange(int index);
}
