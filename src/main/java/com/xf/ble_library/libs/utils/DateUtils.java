/*
 * Formats, parses and shifts dates for the library through one shared instance, plus static
 * helpers for durations and same-day checks. Each method builds its own SimpleDateFormat and
 * Calendar per call, so the instance keeps no date state between calls. Strings move between epoch
 * milliseconds and patterns such as TIME_FORMAT through convertToLong and convertToString.
 * getDurDay chains setDayStartStr, setDayEndStr and convertToLong to count whole days. Parse
 * failures are caught and turned into a fallback value, which differs by method: null, 0, an empty
 * string or true.
 */
package com.xf.ble_library.libs.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final String TAG = DateUtils.class.getSimpleName();

    /**
     * The holder class below is initialised on the first call, so the instance is created lazily
     * and, by JVM class-initialisation rules, only once.
     */
    public static DateUtils getInstance() {
        return SingInstance.instance;
    }
    private static class SingInstance {
        private static final DateUtils instance = new DateUtils();
    }

    private DateUtils() {
    }

    /**
     * Patterns for SimpleDateFormat; the ones containing 年, 月, 日, 时 or 分 place those characters as
     * literal text between the numeric fields.
     */
    public static final String FORMAT_MM_DD_HH_MM = "MM-dd HH:mm";
    public static final String FORMAT_HH_MM_SS = "HH:mm:ss";
    public static final String FORMAT_MM_DD_HH_MM_SS = "MM-dd HH:mm:ss";
    public static final String FORMAT_HH_MM = "HH:mm";
    public static final String FORMAT_MM_SS = "mm:ss";
    public static final String FORMAT_MMCDD = "MM月dd日";
    public static final String FORMAT_YYYYCMMCDD = "yyyy年MM月dd日";

    public static final String FORMAT_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    /**
     * Milliseconds per day: 24 * 3600 * 1000 = 86,400,000, which fits in int arithmetic before
     * being widened to long.
     */
    public static final long ONE_DAY = 24 * 3600 * 1000;
    public static final String FORMAT_MMCDD_HH_MM = "MM月dd日 HH:mm";
    public static final String FORMAT_YYYY = "yyyy";
    public static final String FORMAT_YYYY_MM = "yyyy-MM";
    public static final String FORMAT_FILE_NAME = "MM月dd日HH时mm分";

    /**
     * 精确到秒的时间
     */
    public static final String TIME_BLE_PEN = "yyyy_MM_dd_HH_mm_ss";

    /**
     * 格式化时间 默认 yyyy-MM-dd HH:mm:ss
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String SECOND_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * 文件命名格式
     */
    public static final String DATE_FORMAT_FILE = "yyyy/MM/dd";
    public static final String FORMAT_YYYY2MM2DD = "yyyy.MM.dd";
    public static final String FORMAT_YYYY2MM2DD_HH_MM = "yyyy.MM.dd HH:mm";
    public static final String TIME_FORMAT_MM = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMAT_MD = "MMdd";

    /**
     * 获取当天结束时间
     */
    public String setDayEndStr(Date date) {
        // Moves the date to 23:59:59.999 of its own day in the default time zone. TIME_FORMAT has
        // no millisecond field, so the returned string ends in 23:59:59.
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return format.format(calendar.getTime());
    }

    /**
     * 获取当天开始时间
     */
    public String setDayStartStr(Date date) {
        // Same steps as setDayEndStr, but clamps to 00:00:00.000 of the date's day.
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return format.format(calendar.getTime());
    }

    /**
     * 格式化时间
     */
    public long setDayStr(String date) {
        // Expects the yyyy年MM月dd日 form that getData parses, and returns that day's midnight in
        // epoch milliseconds.
        Date data = DateUtils.getInstance().getData(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取年份
     */
    public String getYear() {
        // Reads the year of the current moment from the default calendar and returns it as a
        // decimal string.
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return String.valueOf(calendar.get(Calendar.YEAR));
    }

    /**
     * 获取当前日期
     */
    public String getCurrent(String type) {
        // A null or empty pattern falls back to the same year-month-day pattern as
        // FORMAT_YYYYCMMCDD.
        SimpleDateFormat format = null;
        if (!TextUtils.isEmpty(type)) {
            format = new SimpleDateFormat(type);
        } else {
            format = new SimpleDateFormat("yyyy年MM月dd日");
        }
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return format.format(calendar.getTime());
    }

    /**
     * 设置日期
     */
    public String setData(Date date, String type) {
        // Same fallback as getCurrent; date must be non-null, because Calendar.setTime needs a
        // real Date.
        SimpleDateFormat format = null;
        if (!TextUtils.isEmpty(type)) {
            format = new SimpleDateFormat(type);
        } else {
            format = new SimpleDateFormat("yyyy年MM月dd日");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return format.format(calendar.getTime());
    }

    /**
     * 解析日期
     *
     * @param date 日期
     * @return Date
     */
    public Date getData(String date) {
        // A parse failure prints the stack trace and returns null, so callers must check the
        // result.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        try {

            return format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取本月第一天零点
     */
    public String setMouthDay30() {
        // Takes today, sets it to the first day of the current month at 00:00:00.000, and formats
        // the result with TIME_FORMAT.
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        Calendar calendar = Calendar.getInstance();
        Date data = new Date();
        calendar.setTime(data);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return format.format(calendar.getTime());
    }

    /**
     * 解析时间戳
     */
    public long convertToLong(String time, String format) {
        // Returns 0 for an empty time and for any exception, including a parse error. An empty
        // format means TIME_FORMAT.
        long tim = 0;
        try {
            if (!TextUtils.isEmpty(time)) {
                if (TextUtils.isEmpty(format)) {
                    format = DateUtils.TIME_FORMAT;
                }
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                tim = sdf.parse(time).getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "转化毫秒异常==" + e.getMessage());
            return 0;
        }
        return tim;
    }

    /**
     * 解析时间戳
     */
    public String convertToString(long time, String format) {
        // Zero and negative timestamps give an empty string. For example, a record whose seconds
        // value is 0 becomes 0 ms here and is rejected.
        if (time <= 0) {
            LogUtil.d(TAG, "获取时间异常==");
            return "";
        }
        // An empty format falls back to TIME_FORMAT; both branches use the default locale.
        if (!TextUtils.isEmpty(format)) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            return sdf.format(new Date(time));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(DateUtils.TIME_FORMAT, Locale.getDefault());
            return sdf.format(new Date(time));
        }
    }

    /**
     * 得到所在月的第一天
     */
    public String geMonthFirstDay(String time, String format) {
        SimpleDateFormat dateFormat;
        try {
            // The calculation starts from now, and a non-empty time replaces it. The same pattern
            // both parses the input and formats the result, so an input such as yyyy-MM-17 comes
            // back as yyyy-MM-01, with every other field unchanged. A parse error returns an empty
            // string.
            Calendar calendar = Calendar.getInstance();
            if (!TextUtils.isEmpty(format)) {
                dateFormat = new SimpleDateFormat(format);
            } else {
                dateFormat = new SimpleDateFormat(DATE_FORMAT);
            }
            if (!TextUtils.isEmpty(time)) {
                Date date = dateFormat.parse(time);
                calendar.setTime(date);
            }
            calendar.add(Calendar.MONTH, 0);
            // 设置为当月第一天
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            return dateFormat.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 格式化时间
     */
    public String transferFormat(String data) {
        try {
            String rs = "";
            // Parses a TIME_FORMAT string and re-emits only its date as yyyy/MM/dd, so the time of
            // day is dropped. A parse error returns an empty string.
            SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
            Date d = sdf.parse(data);
            sdf = new SimpleDateFormat(DATE_FORMAT_FILE);
            rs = sdf.format(d);
            return rs;
        } catch (ParseException e) {
            LogUtil.d(TAG, "获取时间异常" + e.getMessage());
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 判断是否时今日
     */
    public boolean isToday(String startTime, String format) {
        // Parses startTime with the caller's pattern, then compares only its yyyy-MM-dd date with
        // today's. An unparseable string counts as today.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            Date date = sdf.parse(startTime);
            return isThisTime(date, DATE_FORMAT);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    private static boolean isThisTime(Date date, String pattern) {
        // The two dates match when their formatted strings are equal, so the pattern sets the
        // granularity. With DATE_FORMAT, any two times on the same calendar day match.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String param = sdf.format(date);//参数时间
        String now = sdf.format(new Date());//当前时间
        if (param.equals(now)) {
            return true;
        }


        return false;
    }

    //获取时分秒
    public static String getDurationInString(long duration) {
        // The general path below would also produce 0秒 for zero.
        if (duration == 0) {
            return "0秒";
        }
        // Splits milliseconds into whole hours, then leftover minutes, then leftover seconds, and
        // drops any sub-second remainder. For example, 3,725,000 ms gives 1, 2 and 5, which prints
        // as 1时2分5秒. Leading zero units are left out, and a non-zero duration under 1,000 ms
        // prints as 0秒.
        long thour = duration / (1000 * 3600);
        long tminuts = (duration - thour * (1000 * 3600)) / (1000 * 60);
        long tseconds = (duration - thour * (1000 * 3600) - tminuts * (1000 * 60)) / 1000;

        if (thour != 0) {
            return (thour + "时" + tminuts + "分" + tseconds + "秒");
        }

        if (tminuts != 0) {
            return (tminuts + "分" + tseconds + "秒");
        }
        return (tseconds + "秒");
    }

    public boolean getDurDay(String startTime)
    {
        if (!TextUtils.isEmpty(startTime))
        {
            // Counts whole days, truncated, from 00:00:00 of startTime's day to 23:59:59 of today.
            // A start three days back spans just under four days, so the count is 3 and the method
            // returns true; a start two days back gives 2 and false. startTime must be in
            // TIME_FORMAT. If parsing fails, convertToLong gives 0 and the count runs from the
            // epoch.
            String startStr = DateUtils.getInstance().setDayStartStr(new Date(DateUtils.getInstance().convertToLong(startTime,"yyyy-MM-dd HH:mm:ss")));
            String endStr = DateUtils.getInstance().setDayEndStr(new Date());
            long st =  DateUtils.getInstance().convertToLong(startStr, "");
            long et =  DateUtils.getInstance().convertToLong(endStr, "");
            int day=(int) ((et - st)/ (24 * 3600 * 1000));
            return day > 2;
        }
        return false;
    }
}
