package com.sellelia.sdk.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Milliseconds of a date written in the given format, 0 when the text does not parse.
     */
    public static long getDateLine(String date, SimpleDateFormat format) {
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            DebugLog.i("DateUtil", "", e);
            return 0;
        }
    }

    public static String getDateFomat(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
