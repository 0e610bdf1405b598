/*
 * Date helpers that share one static Calendar: each getter loads the given Date into it before
 * reading a field, and the createDate methods set fields on it directly, so results depend on the
 * order of calls through that shared instance.
 */
package SyraTra.Utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    public static Date MinValue = new Date(0L);
    public static Date MaxValue = new Date(9999, 1, 1);
    public static Calendar calendar = Calendar.getInstance();

    public static Date createDate(int year, int month, int date) {
        // Months are 1-based here and converted to Calendar's 0-based months. Fields not passed in
        // keep whatever the shared calendar last held, which is why clearTime zeros the time
        // fields afterwards.
        calendar.set(year, month - 1, date);
        return calendar.getTime();
    }

    public static Date createDate(int year, int month, int date, int hour, int minute, int second) {
        calendar.set(year, month - 1, date, hour, minute, second);
        return calendar.getTime();
    }

    public static String format(Date d) {
        // Fields are not zero-padded, and toDateString below joins the same fields without any
        // separators.
        return DateUtil.getYear(d) + "-" + DateUtil.getMonth(d) + "-" + DateUtil.getDate(d) + " " + d.getHours() + ":" + d.getMinutes() + ":" + d.getSeconds();
    }

    public static String toDateString(Date d) {
        return DateUtil.getYear(d) + "" + DateUtil.getMonth(d) + "" + DateUtil.getDate(d) + "" + d.getHours() + "" + d.getMinutes() + "" + d.getSeconds();
    }

    public static int getYear(Date d) {
        calendar.setTime(d);
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(Date d) {
        calendar.setTime(d);
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getDate(Date d) {
        calendar.setTime(d);
        return calendar.get(Calendar.DATE);
    }

    public static int getDay(Date d) {
        calendar.setTime(d);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static int getHour(Date d) {
        calendar.setTime(d);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date d) {
        calendar.setTime(d);
        return calendar.get(Calendar.MINUTE);
    }

    public static int getSecond(Date d) {
        calendar.setTime(d);
        return calendar.get(Calendar.SECOND);
    }

    public static Date clearTime(Date d) {
        Date date = DateUtil.createDate(DateUtil.getYear(d), DateUtil.getMonth(d), DateUtil.getDate(d));
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date clone(Object d) {
        return clone((Date) d);
    }

    public static Date clone(Date d) {
        return new Date(d.getTime());
    }

    public static Date setHour(Date date, double hour) {
        // Hours become minutes after midnight: 1.5 gives 90, and Date normalizes setMinutes(90) to
        // 01:30. The passed date is changed and returned.
        int minutes = Convert.toInt(hour * 60);
        date.setHours(0);
        date.setMinutes(minutes);
        return date;
    }

    public static Date addDate(Date date, int value) {
        // Changes and returns the argument; a day past the month's end rolls over into the next
        // month.
        date.setDate(date.getDate() + value);
        return date;
    }
}
