/*
 * Draws a list of Pickers as text rows around the vertical centre. The selected row is largest and
 * most opaque, and the others shrink and fade with distance. Touch moves add to mMoveLen, which
 * shifts every row; whenever it passes half a row, the selection steps one item and the offset is
 * pulled back by a row height. On release the offset snaps to zero and the listener gets the
 * selected item. setData and setSelected reset the offset and redraw without calling the listener.
 */
package jin.example.migj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚动选择器：选中项画在中间，上下各项逐渐变小变淡，手指上下拖动换项，
 * 松手后把选中项交给onSelectListener
 */
public class PickerScrollView extends View {

    /** 可见的行数 **/
    private static final int SHOW_ROWS = 5;
    /** 行高是最大字号的倍数 **/
    private static final float ROW_SCALE = 2.2f;

    /**
     * Replaced by setData, never changed in place; mCurrentSelected must stay a valid index into
     * it whenever it is not empty.
     */
    private List<Pickers> mDataList = new ArrayList<Pickers>();
    private int mCurrentSelected;
    private Paint mPaint;
    private float mMaxTextSize;
    private float mMinTextSize;
    /**
     * Updated on every move as well as on down, so each move adds only the distance since the
     * previous event.
     */
    private float mLastDownY;
    /** 手指拖动还未换行的距离 **/
    private float mMoveLen = 0;
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(Pickers pickers);
    }

    public PickerScrollView(Context context) {
        super(context);
        init();
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<Pickers> datas) {
        // Copied, so later changes to the caller's list don't move rows; the selection returns to
        // the first item.
        mDataList = new ArrayList<Pickers>(datas);
        mCurrentSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * 选中第selected项（不回调监听）
     */
    public void setSelected(int selected) {
        // Indexes outside the list are ignored, and the current selection stays.
        if (selected >= 0 && selected < mDataList.size()) {
            mCurrentSelected = selected;
            mMoveLen = 0;
            invalidate();
        }
    }

    private float rowHeight() {
        return mMaxTextSize * ROW_SCALE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows, each 2.2 times the 20sp size, plus padding; resolveSize lets an
        // exact or smaller parent limit win.
        int height = resolveSize((int) (rowHeight() * SHOW_ROWS) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDataList.isEmpty()) {
            return;
        }
        // Row i sits (i - selected) row heights from this line, so a positive drag moves every row
        // down.
        float centerY = getHeight() / 2f + mMoveLen;
        for (int i = 0; i < mDataList.size(); i++) {
            float y = centerY + (i - mCurrentSelected) * rowHeight();
            // Rows lying more than one row height outside the view are not drawn.
            if (y < -rowHeight() || y > getHeight() + rowHeight()) {
                continue;
            }
            // 离中间越远字越小越淡
            float scale = 1 - Math.min(1f, Math.abs(y - getHeight() / 2f) / (getHeight() / 2f));
            // Example: in a view five rows tall the half height is 2.5 rows. A row one row from
            // centre gets scale 1 - 1/2.5 = 0.6, text 14 + 6 x 0.6 = 17.6sp and alpha 80 + 175 x
            // 0.6 = 185. Beyond half the height the scale stays at 0.
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting the midpoint of top and bottom puts the text's vertical centre on y.
            float baseline = y - (fm.bottom + fm.top) / 2f;
            canvas.drawText(mDataList.get(i).getShowConetnt(), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // Half a row is the switch point. After each step the offset moves back by a full
                // row, so it stays within half a row either way.
                float half = rowHeight() / 2;
                // 向下拖出半行换到上一项，向上拖出半行换到下一项，两端不再移动
                while (mMoveLen > half) {
                    if (mCurrentSelected > 0) {
                        mCurrentSelected--;
                        mMoveLen -= rowHeight();
                    } else {
                        // At the first or last item the offset is held at half a row, so the list
                        // can be dragged only that far past its end.
                        mMoveLen = half;
                        break;
                    }
                }
                while (mMoveLen < -half) {
                    if (mCurrentSelected < mDataList.size() - 1) {
                        mCurrentSelected++;
                        mMoveLen += rowHeight();
                    } else {
                        mMoveLen = -half;
                        break;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手回到整行，通知选中项
                mMoveLen = 0;
                invalidate();
                // Also called on ACTION_CANCEL, and on every release even when the selection did
                // not change.
                if (mSelectListener != null && !mDataList.isEmpty()) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
        }
        // Returning true for ACTION_DOWN keeps the later move and up events coming to this view.
        return true;
    }
}
