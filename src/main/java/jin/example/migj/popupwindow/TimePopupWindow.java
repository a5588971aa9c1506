/*
 * Builds a bottom popup with two WheelViews: the years from five back through the current one, and
 * a cyclic month wheel for 1 to 12, both starting at today's year and month. The same click
 * listener is attached to both buttons, so the caller tells them apart by view id and reads
 * getTime() on confirm. getTime turns wheel indexes back into values through mStartYear, which has
 * to match the year adapter's minimum.
 */
package jin.example.migj.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import java.util.Calendar;

import jin.example.migj.R;
import jin.example.migj.timepicker.NumericWheelAdapter;
import jin.example.migj.timepicker.WheelView;

/**
 * 账单按月筛选的弹出窗口：年、月两个滚轮，取消(cancleBtn)和确定(sureBtn)交给调用者，
 * getTime()给出选中的年月
 */
public class TimePopupWindow extends PopupWindow {

    /** 可以查往前几年的账单 **/
    private static final int YEARS_BACK = 5;

    private WheelView mYearWheel;
    private WheelView mMonthWheel;
    /**
     * The year shown at index 0 of the year wheel.
     */
    private int mStartYear;

    public TimePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_time, null);
        mYearWheel = (WheelView) view.findViewById(R.id.yearWheel);
        mMonthWheel = (WheelView) view.findViewById(R.id.monthWheel);
        view.findViewById(R.id.cancleBtn).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.sureBtn).setOnClickListener(itemsOnClick);

        // 默认选中本年本月
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        mStartYear = year - YEARS_BACK;
        mYearWheel.setAdapter(new NumericWheelAdapter(mStartYear, year));
        // The adapter spans YEARS_BACK + 1 years, so index YEARS_BACK is its last entry, the
        // current year.
        mYearWheel.setCurrentItem(YEARS_BACK);
        mMonthWheel.setAdapter(new NumericWheelAdapter(1, 12));
        mMonthWheel.setCyclic(true);
        // Calendar.MONTH is 0-based, which matches the month wheel's index for values 1 to 12:
        // index 4 shows 5.
        mMonthWheel.setCurrentItem(c.get(Calendar.MONTH));

        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * 选中的年月，如"2024-05"
     */
    public String getTime() {
        // Example: year index 5 is mStartYear + 5, the current year; month index 8 becomes 9 and
        // is printed as "09", index 11 as "12".
        int year = mStartYear + mYearWheel.getCurrentItem();
        int month = mMonthWheel.getCurrentItem() + 1;
        return year + "-" + (month < 10 ? "0" + month : "" + month);
    }
}
