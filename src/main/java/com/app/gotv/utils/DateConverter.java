package com.app.gotv.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class : DateConverter
 * Converts the server's UTC times to the device's local time.
 */
public class DateConverter {

    /* local time text given by UTCToLocal, read back by AppUtil.getDate */
    static final String LOCAL_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * @param utcTime the server's UTC ISO time, e.g. 2020-01-31T18:30:00.000Z (milliseconds optional)
     * @return the same moment as local time text, yyyy-MM-dd HH:mm:ss
     * @throws ParseException when the text is no such time
     */
    public static String UTCToLocal(String utcTime) throws ParseException {
        String pattern = utcTime != null && utcTime.contains(".")
                ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'";
        SimpleDateFormat utcFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = utcFormat.parse(utcTime);

        SimpleDateFormat localFormat = new SimpleDateFormat(LOCAL_FORMAT, Locale.ENGLISH);
        localFormat.setTimeZone(TimeZone.getDefault());
        return localFormat.format(date);
    }
}
