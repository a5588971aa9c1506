/*
 * Draws the view's drawable as a circle, scaled to cover the padded content area and centred, the
 * way center-crop fills a frame. Setting an image or changing size only marks the shader dirty.
 * The next onDraw then rebuilds the bitmap, the shader and its matrix through setup, and fills a
 * circle with that shader. The circle's diameter is the shorter side of the content area, so a
 * wide view shows a centred disc with empty sides.
 */
package jin.example.migj.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片按中心裁剪后画成圆
 */
public class CircleImageView extends ImageView {

    /**
     * Carries the BitmapShader built in setup; drawCircle paints with it, so the shader must be
     * current before any drawing.
     */
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    private Bitmap mBitmap;
    private boolean mDirty = true; // 图片或大小变了，需要重建着色器

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mDirty = true;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mDirty = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mDirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Padding is removed first, so every later size and offset refers to the content area
        // only.
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Rebuilding only when dirty keeps the bitmap conversion and matrix work out of ordinary
        // frames.
        if (mDirty) {
            setup(w, h);
        }
        if (mBitmap == null) {
            return;
        }
        float radius = Math.min(w, h) / 2f;
        canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, radius, mBitmapPaint);
    }

    // 取出位图，按中心裁剪缩放到控件大小
    private void setup(int w, int h) {
        // Cleared first, so a null drawable is not retried on every frame; only a new image or a
        // size change marks it dirty again.
        mDirty = false;
        mBitmap = toBitmap(getDrawable());
        if (mBitmap == null) {
            mBitmapPaint.setShader(null);
            return;
        }
        BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        // The larger ratio makes the image cover both sides. Example: a 200x100 bitmap in a
        // 100x100 area gives max(0.5, 1) = 1.
        float scale = Math.max(w / bw, h / bh);
        mShaderMatrix.setScale(scale, scale);
        // Centres the scaled image and shifts it by the padding, matching the circle centre used
        // in onDraw. For the example above the x offset is (100 - 200) / 2 = -50, so the middle
        // 100 columns show.
        mShaderMatrix.postTranslate(getPaddingLeft() + (w - bw * scale) / 2f, getPaddingTop() + (h - bh * scale) / 2f);
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is. Any other drawable is drawn into a new
     * ARGB_8888 bitmap at its intrinsic size, falling back to the view's width or height when it
     * reports none.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        Bitmap bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, dw, dh);
        drawable.draw(canvas);
        return bitmap;
    }
}
