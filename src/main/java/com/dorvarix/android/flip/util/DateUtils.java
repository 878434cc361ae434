/*
 * Converts between Date, epoch milliseconds and strings with SimpleDateFormat, and also builds a
 * compact timestamp, a weekday label and a yyyyMMdd to dd.MM.yyyy conversion. A new formatter is
 * made on every call, so no formatter is shared between threads.
 */
package com.dorvarix.android.flip.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

    /**
     * Default pattern for the methods without a format argument: a 12-hour clock with an AM/PM
     * marker, so 14:05:09 prints as 02:05:09 PM. It is public and not final, so changing it alters
     * every later call that reads it.
     */
    public static  String format = "dd/MM/yyyy hh:mm:ss a";
    /** Converts the Date object to the string representation. */
    public static String dateToString(Date date) {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }
    public static String dateToString(Date date, String format) {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    /** Converts the String representation of a date to a Date object.*/
    public static Date stringToDate(String date) {
        Date dateObj = null;
        // Returns null when the text doesn't match the pattern; the parse error is only printed.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        try {
            dateObj = formatter.parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return dateObj;
    }

    public static Date stringToDate(String date,String format) {
        Date dateObj = null;
        // Unlike the other methods, this formatter uses the device's default locale, so month or
        // AM/PM names are read in that locale.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            dateObj = formatter.parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return dateObj;
    }

    /** Converts the time presentation (epoch time) to string representation.  */
    @SuppressLint("SimpleDateFormat")
    public static String dateToString(long milliseconds) {
        // A long is formatted as milliseconds since the epoch, in the default time zone.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(milliseconds);
    }



    /** Get timestamp in string representation */
    public static String getCurrentTimestamp(){
        Date date=new Date();//获取当前的日期
        // Uses a 24-hour clock and 14 digits with no separators, so these timestamps sort as
        // strings; a time of 14:05:09 ends the string with 140509.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
        return timestamp;
    }


    public static String getWeekOfDate(Date date) {
        String[] weekDaysName = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 gives an index from 0 to
        // 6, so Wednesday (4) picks the entry at index 3.
        int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDaysName[intWeek];
    }


    public static String dateFormat(String date){
        SimpleDateFormat sdfTo = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyyMMdd");
        String dateStr = null;
        // Input that StringUtils.isEmpty reports as empty returns null, as does input that fails
        // to parse as yyyyMMdd; otherwise the day, month and year come back as day.month.year.
        if(!StringUtils.isEmpty(date)) {
            try {
                dateStr = sdfTo.format(sdfFrom.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return dateStr;
    }

}
