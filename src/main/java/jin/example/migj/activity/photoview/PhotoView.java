/*
 * Image view that draws through a matrix made of two parts. mBaseMatrix fits the whole drawable,
 * centred, in the padded area, and mSuppMatrix holds the user's zoom and pan on top of it. Pinch,
 * drag and double tap change only mSuppMatrix; applyMatrix then clamps it with checkBounds and
 * sets base followed by supplement as the image matrix. A new image or a new size recomputes the
 * base and resets the user matrix, so zoom never carries over to a new picture.
 */
package jin.example.migj.activity.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先居中完整显示，双指缩放、拖动查看，双击在1倍、2倍、3倍之间切换
 */
public class PhotoView extends ImageView {

    /**
     * Scales are relative to the fitted base, so 1 is the whole picture centred, not the bitmap's
     * own pixel size.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;
    private static final int ZOOM_DURATION = 200;

    /** 居中完整显示 **/
    private final Matrix mBaseMatrix = new Matrix();
    /** 用户的缩放和拖动 **/
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch matrix reused by checkBounds and applyMatrix, so no new matrix is allocated on each
     * gesture event.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    /**
     * Buffer that getScale reads mSuppMatrix's values into.
     */
    private final float[] mValues = new float[9];
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Goes to super directly; the MATRIX scale type is what makes setImageMatrix take effect.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // 缩放后不超出MIN_SCALE到MAX_SCALE
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // Worked example: at scale 2.8 with a pinch factor of 1.2, the target of 3.36
                // clamps to 3, so the factor applied is 3/2.8 ≈ 1.07.
                float factor = target / scale;
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging is ignored while a pinch is in progress, so two-finger movement does
                // not also pan.
                if (!mScaleDetector.isInProgress()) {
                    // Scroll distances are the previous position minus the current one, hence the
                    // negation to move the image with the finger.
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target;
                // Cycles 1→2→3→1: below 2 goes to 2, from 2 up to just below 3 goes to 3, and 3
                // goes back to 1; for example, 2.5 after a pinch jumps to 3.
                if (scale < MID_SCALE) {
                    target = MID_SCALE;
                } else if (scale < MAX_SCALE) {
                    target = MAX_SCALE;
                } else {
                    target = MIN_SCALE;
                }
                // The zoom is centred on the tap point and animated rather than applied at once.
                postOnAnimationCompat(new AnimatedZoomRunnable(scale, target, e.getX(), e.getY()));
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Both image setters recompute the fit; before the first layout the size is zero and
        // updateBaseMatrix returns early, leaving onSizeChanged to do it.
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable, touches are not consumed and go to the parents.
        if (getDrawable() == null) {
            return false;
        }
        // 放大时自己处理拖动，不让外层（如ViewPager）拦截
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Decided once per gesture at ACTION_DOWN: at scale 1 the parent may still take the
            // swipe, above 1 it may not.
            getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always returns true so that the later move and up events of the gesture keep arriving.
        return true;
    }

    // 换图或改大小后重新居中，并清掉用户的缩放
    private void updateBaseMatrix() {
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        Drawable d = getDrawable();
        // Returns early until there is a laid-out size and a drawable with a positive intrinsic
        // size.
        if (viewWidth <= 0 || viewHeight <= 0 || d == null
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Fits the image keeping its aspect ratio, centred: a 1000×500 image in a 500×500 area
        // scales by 0.5 to 500×250, with 125 of space above and below.
        mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        // The user's zoom is dropped, so the new fit starts at scale 1.
        mSuppMatrix.reset();
        applyMatrix();
    }

    /**
     * Reads only the x scale of the user matrix; every scale applied here is uniform and no
     * rotation is applied, so this is the zoom level.
     */
    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void applyMatrix() {
        // Bounds are corrected on mSuppMatrix first; the draw matrix is then rebuilt so that it
        // includes the correction.
        checkBounds();
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    // 图片比控件小时居中，比控件大时边缘不留空
    private void checkBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        // Maps the drawable's full bounds through the base and user matrices to find where the
        // image currently lands in view coordinates.
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mDisplayRect);
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The correction is appended to the user matrix, so it persists into the next gesture
        // step.
        mSuppMatrix.postTranslate(offset(mDisplayRect.left, mDisplayRect.right, viewWidth),
                offset(mDisplayRect.top, mDisplayRect.bottom, viewHeight));
    }

    private float offset(float start, float end, int size) {
        // Smaller than the view: centre it. For example, left 100 and right 300 in a size of 500
        // give (500-200)/2-100 = 50, moving the image to 150..350.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        // The image already covers the whole span, so no shift is needed.
        return 0;
    }

    private void postOnAnimationCompat(Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            SDK16.postOnAnimation(this, runnable);
        } else {
            // Before API 16 the step is posted with a 16 ms delay, about one frame at 60 Hz.
            postDelayed(runnable, 16);
        }
    }

    // 双击的缩放动画
    private class AnimatedZoomRunnable implements Runnable {
        private final float mZoomStart, mZoomEnd, mFocalX, mFocalY;
        private final long mStartTime;

        AnimatedZoomRunnable(float zoomStart, float zoomEnd, float focalX, float focalY) {
            mZoomStart = zoomStart;
            mZoomEnd = zoomEnd;
            mFocalX = focalX;
            mFocalY = focalY;
            mStartTime = SystemClock.uptimeMillis();
        }

        @Override
        public void run() {
            // Progress is clamped at 1, so a late frame lands exactly on the end scale.
            float t = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) ZOOM_DURATION);
            // Linear interpolation: going from 1 to 2 over 200 ms, the target at 100 ms is 1.5.
            float scale = mZoomStart + t * (mZoomEnd - mZoomStart);
            // postScale multiplies, so the factor is target over current; at a current scale of
            // 1.2 and a target of 1.5 it is 1.25.
            float factor = scale / getScale();
            mSuppMatrix.postScale(factor, factor, mFocalX, mFocalY);
            applyMatrix();
            // Reposts itself until t reaches 1; checkBounds inside applyMatrix keeps every frame
            // in bounds.
            if (t < 1f) {
                postOnAnimationCompat(this);
            }
        }
    }
}
