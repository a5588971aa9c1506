/*
 * A vertical LinearLayout that stacks a header above a wrapped child and lets the user drag the
 * header open while the child is at its top. onInterceptTouchEvent watches for a downward move
 * past the touch slop while isReadyForPull holds; after that onTouchEvent sizes the header to half
 * the finger travel through setPulledHeight. Releasing at or beyond the header's layout height
 * enters the refreshing state, which stops all touch handling and calls the listener;
 * onRefreshComplete must then be called to collapse the header and allow the next pull. Mode
 * starts as DISABLED, so setMode(PULL_FROM_START) is needed before any pull works.
 */
package jin.example.migj.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jin.example.migj.R;

/**
 * 下拉刷新：上面是头部，下面是可刷新的控件。控件在最上端时往下拉出头部，
 * 拉够头部高度松手就显示“正在刷新”并回调OnRefreshListener，调用者加载完后调onRefreshComplete()
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 手指移动的距离除以它才是头部拉出的高度 **/
    private static final float FRICTION = 2.0f;

    public enum Mode {
        /** 不能下拉 **/
        DISABLED,
        /** 从顶部下拉刷新 **/
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private T mRefreshableView;
    private View mHeaderLayout;
    private TextView mHeaderText;
    /**
     * Read from the inflated layout params, so the header layout is expected to give a fixed pixel
     * height; it is both the release threshold and the height held while refreshing.
     */
    private int mHeaderHeight;
    /**
     * Current header height in pixels, never negative; 0 means hidden.
     */
    private int mPulledHeight;
    private Mode mMode = Mode.DISABLED;
    private boolean mIsBeingDragged = false;
    /**
     * True from a release past the threshold until onRefreshComplete; while set, both touch
     * handlers return false and every gesture goes to the child.
     */
    private boolean mRefreshing = false;
    /**
     * Y of the last down event; the drag distance is measured from it.
     */
    private float mInitialMotionY;
    private int mTouchSlop;
    private OnRefreshListener<T> mOnRefreshListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        mHeaderText = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_text);
        mHeaderHeight = mHeaderLayout.getLayoutParams().height;
        mHeaderLayout.setVisibility(View.GONE);
        addView(mHeaderLayout);

        mRefreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 gives the child whatever vertical space the header leaves.
        addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** 创建被包裹的控件 **/
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 控件是否已在最上端，可以开始下拉 **/
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** 头部是否显示着（下拉中或正在刷新） **/
    public final boolean isHeaderShown() {
        return mHeaderLayout.getVisibility() == View.VISIBLE;
    }

    /** 头部布局，includeStart为false时（没有底部）返回null **/
    public final View getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // includeEnd is ignored because there is no footer.
        return includeStart ? mHeaderLayout : null;
    }

    /** 刷新结束，收起头部 **/
    public final void onRefreshComplete() {
        mRefreshing = false;
        // Resetting the height also replaces the refreshing text with the pull prompt.
        setPulledHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode != Mode.PULL_FROM_START || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move larger than the slop while the child is at its top starts a
                // drag; upward moves leave the child scrolling normally.
                if (!mIsBeingDragged && isReadyForPull() && event.getY() - mInitialMotionY > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child, so the following moves
        // arrive in onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode != Mode.PULL_FROM_START || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                // A down reaches this handler when no child consumed it, as with an empty list;
                // claiming it only when ready keeps the move events coming here.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged || (isReadyForPull() && event.getY() - mInitialMotionY > mTouchSlop)) {
                    mIsBeingDragged = true;
                    // Example: a finger 300 px below the down point gives a 150 px header; moving
                    // back above the starting point gives a negative value that setPulledHeight
                    // clamps to 0.
                    setPulledHeight(Math.round((event.getY() - mInitialMotionY) / FRICTION));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // The check uses the height from the last move, so the threshold must be
                    // reached before the finger lifts.
                    if (mPulledHeight >= mHeaderHeight) {
                        // 拉够了：开始刷新
                        mRefreshing = true;
                        setPulledHeight(mHeaderHeight);
                        // Set after setPulledHeight, which would otherwise leave the release
                        // prompt showing.
                        mHeaderText.setText("正在刷新...");
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh(this);
                        }
                    } else {
                        setPulledHeight(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    // 头部拉出的高度，0时隐藏
    private void setPulledHeight(int height) {
        // Clamping keeps the layout height valid when the finger goes back above where it started.
        mPulledHeight = Math.max(0, height);
        ViewGroup.LayoutParams lp = mHeaderLayout.getLayoutParams();
        lp.height = mPulledHeight;
        mHeaderLayout.setLayoutParams(lp);
        mHeaderLayout.setVisibility(mPulledHeight > 0 ? View.VISIBLE : View.GONE);
        // With a 120 px header, 119 shows the pull prompt and 120 or more shows the release
        // prompt.
        mHeaderText.setText(mPulledHeight >= mHeaderHeight ? "松开刷新" : "下拉刷新");
    }
}
