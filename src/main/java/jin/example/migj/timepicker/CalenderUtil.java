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
        Calendar a = Calendar.getInstance();
        a.clear();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month - 1);
        a.set(Calendar.DATE, 1);
        return a.getActualMaximum(Calendar.DATE);
    }
}
