package com.valnerix.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

/**
 * Conversions of stored and server texts. Numbers may have spaces and a decimal comma; any text
 * that is not a number (null, "", "Нет задолженности") gives 0.
 */
public class StringUtils {

    /**
     * Size of the [start, end) part of setTextSize's text relative to the rest.
     */
    private static final float SMALL_TEXT_PROPORTION = 0.8f;

    /**
     * True for "true" in any case and for "1"; false for anything else, null included.
     */
    public static boolean convertStringToBoolean(String value) {
        if (value == null) {
            return false;
        }
        String s = value.trim();
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    public static int convertStringToInteger(String value) {
        try {
            return Integer.parseInt(clean(value));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public static float convertStringToFloat(String value) {
        return (float) convertStringToDouble(value);
    }

    public static double convertStringToDouble(String value) {
        try {
            return Double.parseDouble(clean(value).replace(",", "."));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Drops all whitespace, including no-break spaces used as thousands separators.
     */
    private static String clean(String value) {
        return value.replaceAll("[\\s\\u00A0\\u202F]", "");
    }

    /**
     * Returns the text with the characters [start, end) drawn smaller than the rest. When the
     * range does not fit the text (for example end is -1 because a searched character is
     * missing), the text is returned unchanged.
     */
    public static CharSequence setTextSize(String text, int start, int end) {
        if (text == null) {
            return "";
        }
        if (start < 0 || end <= start || end > text.length()) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new RelativeSizeSpan(SMALL_TEXT_PROPORTION), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
