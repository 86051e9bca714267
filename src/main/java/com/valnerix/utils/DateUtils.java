package com.valnerix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Current date values and date texts. Months are numbered 1-12.
 */
public class DateUtils {

    private static final String[] MONTH_NAMES = {"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь",
            "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"};

    /**
     * The current date and time as "dd.MM.yyyy HH:mm:ss"; callers split it at the space.
     */
    public static String getDate() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 1 for January up to 12 for December.
     */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The current month's name and the year, e.g. "Май 2020".
     */
    public static String getCurrentMonthAndYearString() {
        return getMonthNameByNumber(getCurrentMonth()) + " " + getCurrentYear();
    }

    /**
     * Parses the text with the pattern; text after the pattern's end is ignored. A null or
     * unparsable text gives new Date(0), a date before any real one.
     */
    public static Date convertStringToDate(String date, String pattern) {
        if (date == null) {
            return new Date(0);
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException | IllegalArgumentException e) {
            return new Date(0);
        }
    }

    /**
     * Parses a "dd.MM.yyyy" date, with or without a time after it, like
     * convertStringToDate(date, "dd.MM.yyyy").
     */
    public static Date stringToDate(String date) {
        return convertStringToDate(date, "dd.MM.yyyy");
    }

    /**
     * "Январь" for 1 up to "Декабрь" for 12; "" for any other number.
     */
    public static String getMonthNameByNumber(int month) {
        if (month < 1 || month > 12) {
            return "";
        }
        return MONTH_NAMES[month - 1];
    }
}
