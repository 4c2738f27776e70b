package com.minonix.iportal.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** Date and time to the minute, e.g. "2026-12-18 09:05". */
    public static String getDateStr2(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }
}
