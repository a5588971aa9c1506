/*
 * Static helpers for date picking: a dp-to-pixel conversion, today's year, month and day as text
 * from the default calendar, and an ordering test for two yyyyMMdd strings.
 */
package jin.example.migj.timepicker;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择日期用到的工具
 */
public class Util {

    public static int Dp2Px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 10 dp at density 1.5 gives 15.
        return (int) (dp * scale + 0.5f);
    }

    /** 今年，如"2024" **/
    public static String getTodayYearTime() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /** 本月，1-12 **/
    public static String getMonth() {
        // Calendar months are 0-based, hence the +1.
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    /** 今天是几号，1-31 **/
    public static String getDay() {
        return String.valueOf(Calendar.getInstance().get(Calendar.DATE));
    }

    /**
     * 比较两个yyyyMMdd日期：date1早于date2返回-1，晚于返回1，同一天或无法解析返回0
     */
    public static int compare_date(String date1, String date2) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        try {
            // SimpleDateFormat is lenient by default, so a month of 13 rolls into the next year
            // instead of failing.
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else if (dt1.getTime() > dt2.getTime()) {
                return 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached both for the same day and after a parse failure, so 0 alone does not prove the
        // dates match.
        return 0;
    }
}
