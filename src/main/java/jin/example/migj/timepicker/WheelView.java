/*
 * A View that draws numeric labels in rows around a centered selection band and scrolls them by
 * drag. Touches go to a GestureDetector whose onScroll feeds doScroll, which adds to a pixel
 * offset and, each time a whole row is passed, moves currentItem through setCurrentItem so change
 * listeners fire; on lift justify snaps the remaining offset to the nearest row. onDraw paints the
 * rows around currentItem shifted by scrollingOffset. An adapter must be set before selecting or
 * scrolling; when cyclic, indexes wrap modulo the item count, otherwise they stop at the ends.
 */
package jin.example.migj.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：中间两条线之间是当前项，上下拖动换项，停下时对齐到最近的一项。
 * cyclic时首尾相接，setCurrentItem的越界下标也会绕回。
 */
public class WheelView extends View {

    /** 可见的项数 **/
    private static final int VISIBLE_ITEMS = 5;
    private static final int VALUE_COLOR = 0xFF000000;
    private static final int ITEMS_COLOR = 0xFF999999;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    /** 字号(px)，行高是它的两倍 **/
    public int TEXT_SIZE;

    private NumericWheelAdapter adapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    /** 当前项偏离中间的像素，向下为正 **/
    private int scrollingOffset = 0;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private Paint itemPaint;
    private Paint linePaint;
    private GestureDetector gestureDetector;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Given in sp, so it follows the user's font size setting.
        TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint();
        linePaint.setColor(LINE_COLOR);
        gestureDetector = new GestureDetector(context, gestureListener);
        // With long press enabled, holding still before dragging would fire a long press and stop
        // onScroll from being delivered.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Ignored until an adapter with at least one item is set.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // Out-of-range indexes wrap when cyclic, e.g. with 12 items -1 becomes 11 and 13 becomes
        // 1; otherwise the call is dropped.
        if (index < 0 || index >= count) {
            if (isCyclic) {
                while (index < 0) {
                    index += count;
                }
                index %= count;
            } else {
                return;
            }
        }
        // Listeners hear only a real change, with the old and the new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemHeight() {
        // Rows are twice the text size: 48 px text gives 96 px rows.
        return TEXT_SIZE * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemPaint.setTextSize(TEXT_SIZE);
        // Room for four digits plus one text size of margin on each side, so a year fits.
        int width = (int) itemPaint.measureText("0000") + TEXT_SIZE * 2 + getPaddingLeft() + getPaddingRight();
        // Five rows tall plus padding; the parent's spec can still override both sizes through
        // resolveSize.
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    // 第index项的文字；cyclic时绕回，否则越界为null
    private String getItemText(int index) {
        int count = adapter.getItemsCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return null;
            }
            while (index < 0) {
                index += count;
            }
            index %= count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        int itemHeight = getItemHeight();
        // The two lines bound the middle row: one row height apart, centered vertically.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null) {
            return;
        }
        itemPaint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics fm = itemPaint.getFontMetrics();
        // Draws one row beyond the visible ones on each side, indexes -3 to 3, so a row scrolled
        // partly into view is not blank.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            // Row i sits i row heights from the center, shifted by the drag offset.
            float y = centerY + i * itemHeight + scrollingOffset;
            itemPaint.setColor(i == 0 ? VALUE_COLOR : ITEMS_COLOR);
            // Subtracting the mean of ascent and descent centers the glyphs vertically on y.
            canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, itemPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an adapter the gesture is consumed but nothing scrolls, since doScroll reads the
        // adapter.
        if (adapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the vertical drag for the rest of the
            // gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The listener leaves single-tap-up and fling at their false defaults, so an up event
        // normally reaches justify.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous position minus the current one, so negating it makes
            // downward finger movement positive.
            doScroll((int) -distanceY);
            return true;
        }
    };

    /**
     * 内容移动delta像素（向下为正，换到前面的项），每移过一行当前项改变一次
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int itemHeight = getItemHeight();
        // Integer division truncates toward zero, so a partial row stays in the offset in either
        // direction. Example with 96 px rows, currentItem 3 and offset 0: delta 100 gives offset
        // 100, count 1, pos 2, and the offset drops to 4.
        int count = scrollingOffset / itemHeight;
        int pos = currentItem - count;
        int itemsCount = adapter.getItemsCount();
        if (isCyclic) {
            while (pos < 0) {
                pos += itemsCount;
            }
            // Example with 12 items: currentItem 0 and count 1 give pos -1, which wraps to 11.
            pos %= itemsCount;
        } else if (pos < 0) {
            // Clamps to the first item and counts only the rows that exist, so the excess stays in
            // the offset until the check below clears it.
            count = currentItem;
            pos = 0;
        } else if (pos >= itemsCount) {
            count = currentItem - itemsCount + 1;
            pos = itemsCount - 1;
        }
        // Takes the rows just consumed out of the offset, leaving the remainder for drawing.
        scrollingOffset -= count * itemHeight;
        if (!isCyclic) {
            // 第一项不能再往下，最后一项不能再往上
            if ((pos == 0 && scrollingOffset > 0) || (pos == itemsCount - 1 && scrollingOffset < 0)) {
                scrollingOffset = 0;
            }
        }
        // Goes through setCurrentItem so listeners fire; when pos is unchanged that call does
        // nothing, so the redraw below is still needed for the new offset.
        setCurrentItem(pos);
        invalidate();
    }

    // 停下时对齐到最近的一项
    private void justify() {
        int itemHeight = getItemHeight();
        // Beyond half a row the move is finished to the neighbor: with 96 px rows an offset of 60
        // gives doScroll(36), reaching 96, which steps one item back and leaves 0.
        if (scrollingOffset > itemHeight / 2) {
            doScroll(itemHeight - scrollingOffset);
        } else if (scrollingOffset < -itemHeight / 2) {
            doScroll(-itemHeight - scrollingOffset);
        } else if (scrollingOffset != 0) {
            // Within half a row the view scrolls back to the current item, e.g. an offset of 30
            // gives doScroll(-30).
            doScroll(-scrollingOffset);
        }
    }
}
