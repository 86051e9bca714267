/*
 * Sorts a list of history items in place by their day.month.year date, newest first, and hands
 * back the same list object.
 */
package com.valnerix.utils;

import com.valnerix.data.OsvHistoryItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public  class ListSortPaysByData {
    public ListSortPaysByData(){
    }

    public static ArrayList<OsvHistoryItem> getSortArrayValues(ArrayList<OsvHistoryItem> origList) {
        try {
            // The comparator orders items by parsed date and reverseOrder turns that into
            // descending order; parsing lets the year decide before month and day, which comparing
            // the raw day-first text would not.
            Collections.sort(origList, Collections.reverseOrder(new Comparator<OsvHistoryItem>() {
                final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                public int compare(OsvHistoryItem myObjFirst, OsvHistoryItem myObjSecond) {
                    try {
                        return dateFormat.parse(myObjFirst.getDate()).compareTo(dateFormat.parse(myObjSecond.getDate()));
                    } catch (ParseException e) {
                        // An unparseable date stops the sort; the outer catch logs the message and
                        // the list is still returned.
                        throw new IllegalArgumentException(e);
                    }
                }
            }));
        }
        catch (Exception e){
            Logger.plainLog("CounterValueExtractor: " + e.getMessage());
        }
        return origList;
    }
}
