package com.valnerix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads back the joined readings of a meter (see CounterMytishi).
 */
public class CounterValueExtractor {

    /**
     * Splits "date---value---sendError---errorText" entries joined by ";" (a trailing ";" is
     * allowed) into arrays of four texts: [0] date "dd.MM.yyyy", [1] value, [2] sendError,
     * [3] errorText (missing parts are ""). The entries are ordered newest date first, whatever
     * order the table rows came in; entries of the same date keep their order. If a date cannot
     * be parsed, the entries keep the given order. Null or empty input gives an empty list.
     */
    public static ArrayList<String[]> getArrayFromStringValues(String values) {
        ArrayList<String[]> result = new ArrayList<>();
        if (values == null || values.isEmpty()) {
            return result;
        }
        for (String entry : values.split(";")) {
            if (entry.isEmpty()) {
                continue;
            }
            String[] parts = entry.split("---", -1);
            String[] item = new String[]{"", "", "", ""};
            for (int i = 0; i < item.length && i < parts.length; i++) {
                item[i] = parts[i];
            }
            result.add(item);
        }
        sortNewestFirst(result);
        return result;
    }

    private static void sortNewestFirst(ArrayList<String[]> items) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        final Map<String[], Date> dates = new HashMap<>();
        try {
            for (String[] item : items) {
                dates.put(item, format.parse(item[0]));
            }
        } catch (ParseException e) {
            Logger.plainLog("CounterValueExtractor: " + e.getMessage());
            return;
        }
        Collections.sort(items, new Comparator<String[]>() {
            public int compare(String[] first, String[] second) {
                return dates.get(second).compareTo(dates.get(first));
            }
        });
    }
}
