/*
 * Formats a timestamp given in seconds as a date.
 */
package jin.example.migj.http;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtilsl {
    /**
     * Unix时间戳（秒）转成 yyyy-MM-dd
     */
    public static String getDateToString(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Seconds times 1000L gives milliseconds in long arithmetic; the day shown follows the
        // device's default time zone.
        return format.format(new Date(time * 1000L));
    }
}
