/*
 * Returns the number of days in a month given as 1 to 12, shifting it to Calendar's 0-based month
 * on a cleared calendar; month 2 gives 29 in a leap year and 28 otherwise.
 */
package jin.example.migj.timepicker;

import java.util.Calendar;

/**
 * 日历工具
 */
public class CalenderUtil {

    /**
     * 某年某月（1-12）有多少天
     */
    public static int getDaysByYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        return calendar.getActualMaximum(Calendar.DATE);
    }
}
