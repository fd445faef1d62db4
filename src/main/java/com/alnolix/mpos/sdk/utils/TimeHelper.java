package com.alnolix.mpos.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps for requests.
 */
public class TimeHelper {

    /**
     * @return the current time in UTC as ISO-8601, e.g. "2014-06-30T17:05:09Z".
     */
    public static String getUTCTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
