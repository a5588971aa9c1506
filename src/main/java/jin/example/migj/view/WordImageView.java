/*
 * An ImageView that writes its contentDescription in white 14sp text over the image, but only when
 * the image came from setImageResource.
 */
package jin.example.migj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 照片格子：代码用 setImageResource 放上占位图（添加、拍照）时，在图上居中写 contentDescription；放上照片时不写
 */
public class WordImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mPlaceholder;

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Set after super returns, so whatever super does internally, a resource image ends up
        // marked. Any later setImageDrawable clears the mark.
        mPlaceholder = true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mPlaceholder = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPlaceholder && getContentDescription() != null) {
            // Ascent is negative, so this puts the text's middle at the view's middle. Example:
            // height 100, ascent -13 and descent 3 give baseline (100 + 13 - 3) / 2 = 55.
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
                    (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
        }
    }
}
