/*
 * Builds a "time, month day" formatter that follows the device's 24-hour setting, for example
 * "14:05, Mar 09" versus "2:05 PM, Mar 09"; Locale.US keeps month names and AM/PM in English.
 */
package com.valtatix.alarmstreamer.domain;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

    public static DateFormat buildExtendedDateFormat(Context context) {
        String pattern;

        if (android.text.format.DateFormat.is24HourFormat(context)) {
            pattern = "HH:mm, MMM dd";
        } else {
            pattern = "h:mm a, MMM dd";
        }

        return new SimpleDateFormat(pattern, Locale.US);
    }
}
