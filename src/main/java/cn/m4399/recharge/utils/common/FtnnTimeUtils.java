/*
 * Compares the current time with date strings in Timestamp's yyyy-mm-dd hh:mm:ss text form, and
 * converts between epoch seconds, timestamps and formatted dates.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FtnnTimeUtils {

    public final static String TAG = "TimeUtils";

    public static boolean after(String beforeDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date nowDate = new Date();
        // Formatting and re-parsing drops milliseconds, so the current time is compared truncated
        // to the second; a boundary equal to the current second counts as neither after nor
        // before.
        Timestamp now = Timestamp.valueOf(sdf.format(nowDate));
        return now.after(stringToTimestamp(beforeDate));
    }

    public static boolean before(String afterDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date nowDate = new Date();
        Timestamp now = Timestamp.valueOf(sdf.format(nowDate));
        return now.before(stringToTimestamp(afterDate));
    }

    public static boolean between(String startDate, String endDate) {
        // Both bounds are exclusive; with start later than end no moment satisfies both, so the
        // result is false.
        return after(startDate) && before(endDate);
    }

    public static String formatDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // time is in seconds; e.g. 86400 becomes 86,400,000 ms, one day after the epoch, shown in
        // the default time zone.
        Date date = new Date(time * 1000);
        return format.format(date);
    }

    /**
     * 获取当天零点时间的毫秒数
     */
    public static long getDayStartMs(Context context) {
        Calendar cal = Calendar.getInstance();
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int ms = cal.get(Calendar.MILLISECOND);
        long now = cal.getTimeInMillis();
        cal.clear();
        // Subtracts the time elapsed since midnight: at 14:05:30.250 that is 50,730,000 ms plus
        // 250 ms.
        return now - ((hour * 60 * 60) + (min * 60) + sec) * 1000 - ms;
    }

    public static Timestamp stringToTimestamp(String stringTime) {
        Timestamp timestamp = null;
        try {
            // Text not in yyyy-[m]m-[d]d hh:mm:ss[.f...] form makes valueOf throw
            // IllegalArgumentException, which is printed, and null is returned.
            timestamp = Timestamp.valueOf(stringTime);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    public static String timestampToString(Timestamp timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(timestamp);
    }

    public void test() {
        FtnnLog.d(TAG, between("2014-03-03 18:30:24", "2014-03-03 19:30:33"));
        FtnnLog.d(TAG, between("2014-03-03 19:30:33", "2014-03-03 18:30:24"));
        FtnnLog.d(TAG, between("2014-03-03 18:30:24", "2014-05-08 20:30:33"));
        FtnnLog.d(TAG, between("2014-05-08 20:30:33", "2014-05-08 21:30:33"));
    }

}
