/*
 * Turns the per-reading rows of counters_mytishi into one CounterMytishi per meter and answers
 * taps on those meters. getCountersFromDb has to run first: it clears and refills the list passed
 * to the constructor, and selectCounter and addCount then read that same list by position, so a
 * position refers to the last fill. selectCounter starts the history screen at once. addCount asks
 * the server on a worker thread whether a reading may be sent, then passes the counter to
 * handler_can_count, which opens the add-value screen or a refusal dialog. The joined readings
 * travel as one text field per value column, and the handler splits them again with
 * CounterValueExtractor.
 */
package com.valnerix.ui.counters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.data.CounterMytishi;
import com.valnerix.utils.ConnectionUtils;
import com.valnerix.utils.CounterValueExtractor;
import com.valnerix.utils.DateUtils;
import com.valnerix.utils.DialogCreator;
import com.valnerix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The meters of the main screen and of CountersActivity: joins the counters_mytishi rows into one
 * entry per meter in the given list, orders them, and opens a meter's history or, when the server
 * allows it, the screen to send a reading.
 */
public class CountersHelper implements OnCounterMytishiClickListener {

    /**
     * The screen this helper works for; every screen and dialog it opens is started from it.
     */
    private final Activity commonActivity;
    /**
     * Held by reference, not copied, so the caller sees the entries getCountersFromDb writes and
     * can build its adapter on the same list.
     */
    private final ArrayList<CounterMytishi> counters;
    /**
     * hex is the theme colour handed to the dialogs; serverAddr only decides which ordering
     * sortCountersArray applies.
     */
    private final String hex, serverAddr;
    private final Server server;
    /**
     * A Handler built with no looper binds to the looper of the thread that runs this constructor,
     * so handleMessage runs there and not on addCount's request thread.
     */
    private final Handler handler_can_count;

    public CountersHelper(Activity commonActivity, ArrayList<CounterMytishi> counters, String hex, String serverAddr) {
        this.commonActivity = commonActivity;
        this.counters = counters;
        this.hex = hex;
        this.serverAddr = serverAddr;
        server = new Server(commonActivity);

        // msg.obj is the counter that addCount took from the list when it was tapped, so a list
        // rebuilt in the meantime does not change which meter is opened.
        handler_can_count = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // msg.what carries the tapped position but is not read here; only the counter in
                // msg.obj is used.
                CounterMytishi currentCounter = (CounterMytishi) msg.obj;
                // Reads the flag that addCount wrote into this same object just before sending the
                // message.
                if (StringUtils.convertStringToBoolean(currentCounter.getCanCount())) {
                    ArrayList<String[]> valuesCurrentCounterArray = CounterValueExtractor.getArrayFromStringValues(currentCounter.getValues());
                    ArrayList<String[]> valuesCurrentCounterArray2 = CounterValueExtractor.getArrayFromStringValues(currentCounter.getValue2());
                    ArrayList<String[]> valuesCurrentCounterArray3 = CounterValueExtractor.getArrayFromStringValues(currentCounter.getValue3());
                    // Example: entries ("x.05.y", "12,5") and ("x.04.y", "10,0") with current
                    // month 5 give prevVal "10,0" and prevValue "12,5". If entry 0 were from month
                    // 4 instead, prevVal would be "12,5" and prevValue "0,00".
                    String prevVal = getPreviousValue(valuesCurrentCounterArray, "0,00");
                    String prevValue = getCurrentMonthValue(valuesCurrentCounterArray, prevVal);
                    getPreviousValue(valuesCurrentCounterArray2, "0,00");
                    getPreviousValue(valuesCurrentCounterArray3, "0,00");

                    // Types 1 and 2 get a fixed extended name from getCounterNameExtended; for
                    // every other type that name is "" and the stored name is shown.
                    String counterName = currentCounter.getNameExtended().equals("") ? currentCounter.getName() : currentCounter.getNameExtended();

                    Intent intent = new Intent(commonActivity, AddCounterValueActivity.class);
                    intent.putExtra("counter_name_without_units", counterName);
                    intent.putExtra("count_measure", currentCounter.getUnits());
                    intent.putExtra("count_factory_num", currentCounter.getFactoryNum());
                    intent.putExtra("count_prev_val", prevVal);
                    intent.putExtra("count_prev_value", prevValue);
                    intent.putExtra("count_prev_val2", "0,00");
                    intent.putExtra("count_prev_val3", "0,00");
                    intent.putExtra("tariff_number", currentCounter.getTariffNumber());
                    intent.putExtra("last_checkup_day", currentCounter.getLastCheckUpDay());
                    intent.putExtra("recheckup_interval", currentCounter.getReCheckUpInterval());
                    intent.putExtra("auto_value_getting_only", currentCounter.getAutoValueGettingOnly());
                    intent.putExtra("count_ls", currentCounter.getIdent());
                    intent.putExtra("count_unique", currentCounter.getUniqueName());
                    intent.putExtra("count_type_id", currentCounter.getTypeId());
                    intent.putExtra("numberOfDecPlaces", currentCounter.getNumberOfDecimalPlaces());
                    // The date of entry 0, the first joined reading of this counter, goes to the
                    // add-value screen as prevDate.
                    intent.putExtra("prevDate", valuesCurrentCounterArray.get(0)[0]);
                    commonActivity.startActivity(intent);
                    commonActivity.overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);

                } else {
                    // The refusal dialog shows the counting window, whose start and end days come
                    // from the table_ls row that getCountersFromDb matched by ident; they are ""
                    // when no row matched.
                    DialogCreator.showCantGiveCountsDialog(commonActivity, currentCounter.getStartDay(), currentCounter.getEndDay(), hex);
                }
            }
        };
    }

    /**
     * Picks the previous reading for the add-value screen. If entry 0's second dot-separated date
     * field equals the current month number, entry 0 is this period's reading, so the
     * previous one is entry 1. If there is no entry 1, entry 0 is used. If entry 0 is from another
     * month, entry 0 is itself the previous reading. A null or empty list returns the given
     * default. The month is compared as a number, so "05" matches May.
     */
    private String getPreviousValue(ArrayList<String[]> valuesCurrentCounterArray, String value) {

        if (valuesCurrentCounterArray != null && valuesCurrentCounterArray.size() > 0) {
            // Only the part between the first and second dot is used as the month;
            // Integer.parseInt throws NumberFormatException if that part is missing or not a
            // number.
            String[] dateParts = valuesCurrentCounterArray.get(0)[0].split("\\.");

            if (DateUtils.getCurrentMonth() == Integer.parseInt(dateParts[1])) {
                if (valuesCurrentCounterArray.size() > 1) {
                    value = valuesCurrentCounterArray.get(1)[1];
                    String prevValue = valuesCurrentCounterArray.get(0)[1];
                }else {
                    value = valuesCurrentCounterArray.get(0)[1];
                }
            } else {
                value = valuesCurrentCounterArray.get(0)[1];
            }
        }

        return value;
    }

    /**
     * Returns entry 0's value only when entry 0 belongs to the current month, compared the same
     * way as in getPreviousValue. Otherwise, and for a null or empty list, it returns "0,00".
     */
    private String getCurrentMonthValue(ArrayList<String[]> valuesCurrentCounterArray,String value) {

        if (valuesCurrentCounterArray != null && valuesCurrentCounterArray.size() > 0) {
            // Same parsing as getPreviousValue, with the same NumberFormatException on a date
            // without a numeric second part.
            String[] dateParts = valuesCurrentCounterArray.get(0)[0].split("\\.");

            if (DateUtils.getCurrentMonth() == Integer.parseInt(dateParts[1])) {
                return valuesCurrentCounterArray.get(0)[1];
            }
        }

        return "0,00";
    }

    @Override
    public void selectCounter(int position) {

        // Unlike addCount, the position is not bounds-checked here, so it has to be a valid index
        // into the list from the last getCountersFromDb call.
        CounterMytishi currentCounter = counters.get(position);
        String counter_name = "", counter_name_without_units = "";

        if (!currentCounter.getNameExtended().equals("")) {
            counter_name = currentCounter.getNameExtended();
            counter_name_without_units = currentCounter.getNameExtended();
        } else {
            counter_name = currentCounter.getName();
            counter_name_without_units = currentCounter.getName();
        }

        // Example: name "N" with units "U" gives counter_name "N, U", while
        // counter_name_without_units stays "N". With empty units both stay "N".
        if (!currentCounter.getUnits().equals("")) {
            counter_name = counter_name + ", " + currentCounter.getUnits();
        }

        Intent intent = new Intent(commonActivity, CounterMytishiActivity.class);
        intent.putExtra("counter_id", currentCounter.getUniqueName());
        intent.putExtra("counter_ls", currentCounter.getIdent());
        intent.putExtra("counter_name", counter_name);
        intent.putExtra("counter_factory", currentCounter.getFactoryNum());
        intent.putExtra("counter_units", currentCounter.getUnits());
        intent.putExtra("counter_name_without_units", counter_name_without_units);
        intent.putExtra("counter_type", currentCounter.getTypeId());
        // The whole joined history string built in getCountersFromDb, so the history screen gets
        // every reading of this meter and not a single row.
        intent.putExtra("counter_values", currentCounter.getValues());
        intent.putExtra("tarif_number", currentCounter.getTariffNumber());
        intent.putExtra("lastCheckupDay", currentCounter.getLastCheckUpDay());
        intent.putExtra("recheckupInterval", currentCounter.getReCheckUpInterval());
        intent.putExtra("autoValueGettingOnly", currentCounter.getAutoValueGettingOnly());
        intent.putExtra("numberOfDecPlaces", currentCounter.getNumberOfDecimalPlaces());
        commonActivity.startActivity(intent);
        commonActivity.overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);

    }

    /**
     * The index is bounds-checked and the counter taken on the main thread, which also rebuilds
     * the list; the can-count request runs off the main thread and hands that counter to
     * handler_can_count. A reply of exactly "1" allows a new reading; any other reply does not.
     * Offline, only the error dialog is shown.
     */
    @Override
    public void addCount(final int position) {

        // Checked on the calling thread before any work starts; offline, no request is made and
        // the list is not read.
        if (ConnectionUtils.hasConnection(commonActivity)) {
            // Read before the thread starts, so a later refill of the list does not change which
            // counter the reply applies to. An out-of-range position gives null, and the thread
            // then does nothing.
            final CounterMytishi currentCounter = counters.size() > position && position >= 0 ? counters.get(position) : null;
            new Thread(new Runnable() {
                public void run() {

                    if (currentCounter != null) {
                        // The network call runs on this worker thread; only the message goes back
                        // to the handler's thread.
                        String canCountResult = server.CanCountForIdent(currentCounter.ident);
                        // Only the exact reply "1" gives "true"; a reply such as "0" or "" gives
                        // "false", which later leads to the refusal dialog.
                        currentCounter.canCount = canCountResult.equals("1") ? "true" : "false";
                        // obtainMessage puts the position in what and the counter in obj; the
                        // handler uses only obj.
                        handler_can_count.sendMessage(handler_can_count.obtainMessage(position, currentCounter));
                    }
                }
            }).start();

        } else {
            DialogCreator.showInternetErrorDialog(commonActivity, hex);
        }
    }

    /**
     * Builds one entry per counter from the per-reading rows of counters_mytishi. For each row,
     * the count window and can_count_ident are taken from the table_ls row with the same ident. If
     * there is no match, they stay "".
     * The result replaces the list's content, ordered by sortCountersArray.
     */
    public void getCountersFromDb(DB db) {
        // Cleared first, so an empty counters_mytishi table leaves the list empty, and
        // sortCountersArray is then not called.
        counters.clear();
        ArrayList<CounterMytishi> countersMytishi = new ArrayList<CounterMytishi>();
        CounterMytishi currentCounterMytishi;
        // counters_mytishi holds one row per reading, so a meter with three readings yields three
        // rows here.
        Cursor query = db.getDataFromTable("counters_mytishi");
        if (query.moveToFirst()) {
            do {
                int typeId = query.getInt(query.getColumnIndex("type_id"));
                String counter_ident = query.getString(query.getColumnIndex("ident"));
                String counter_units = query.getString(query.getColumnIndex("count_ed_izm"));
                String counter_name = query.getString(query.getColumnIndex("count_name"));
                String counter_id = query.getString(query.getColumnIndex("uniq_num"));
                String counter_factory = query.getString(query.getColumnIndex("count_factory"));
                String prev_date = query.getString(query.getColumnIndex("date"));
                String counter_value = query.getString(query.getColumnIndex("value"));
                String counter_isSent = query.getString(query.getColumnIndex("is_sent"));
                String counter_send_error = query.getString(query.getColumnIndex("send_error"));
                String counter_err_text = query.getString(query.getColumnIndex("text"));
                String counter_value2 = query.getString(query.getColumnIndex("value2"));
                String counter_value3 = query.getString(query.getColumnIndex("value3"));
                String tariff_number = query.getString(query.getColumnIndex("tariff_number"));
                String last_checkup_day = query.getString(query.getColumnIndex("last_checkup_day"));
                String recheck_interval = query.getString(query.getColumnIndex("recheck_interval"));
                String value_getting_only = query.getString(query.getColumnIndex("auto_value_getting_only"));
                String numberOfDecPlaces = query.getString(query.getColumnIndex("NumberOfDecimalPlaces"));
                String custom_name = query.getString(query.getColumnIndex(DB.COL_CUSTOM_NAME));
                // Stay "" when table_ls has no row with this ident.
                String counter_end_count_day = "", counter_start_count_day = "", can_count_ident = "";
                // table_ls is read again for every counters_mytishi row; the first row whose ident
                // equals the counter's ident is used and the scan stops there.
                Cursor lsCursor = db.getDataFromTable("table_ls");
                if (lsCursor.moveToFirst()) {
                    do {
                        String counter_ls = lsCursor.getString(lsCursor.getColumnIndex("ident"));
                        if (counter_ls.equals(counter_ident)) {
                            counter_start_count_day = lsCursor.getString(lsCursor.getColumnIndex("start_count_day"));
                            counter_end_count_day = lsCursor.getString(lsCursor.getColumnIndex("end_count_day"));
                            can_count_ident = lsCursor.getString(lsCursor.getColumnIndex("can_count_ident"));
                            break;
                        }
                    } while (lsCursor.moveToNext());
                }
                lsCursor.close();

                currentCounterMytishi = new CounterMytishi(counter_ident, counter_units, counter_name, counter_id, typeId, counter_factory, prev_date, counter_value, counter_isSent, getCounterNameExtended(typeId), counter_send_error, counter_err_text, counter_start_count_day, counter_end_count_day, can_count_ident, counter_value2, counter_value3, tariff_number, last_checkup_day, recheck_interval, value_getting_only, numberOfDecPlaces, custom_name);
                countersMytishi.add(currentCounterMytishi);

            } while (query.moveToNext());
        }
        query.close();

        if (countersMytishi.size() > 0) {
            String uniq = "";
            String value = "";
            String value2 = "";
            String value3 = "";
            // Sorting by unique name puts each meter's readings next to each other.
            // Collections.sort is stable, so readings of one meter keep the order the cursor
            // returned them in.
            Collections.sort(countersMytishi, new Comparator<CounterMytishi>() {
                public int compare(CounterMytishi one, CounterMytishi other) {
                    return one.getUniqueName().compareTo(other.getUniqueName());
                }
            });

            // readings of one counter are joined into a single entry
            for (int i = 0; i < countersMytishi.size(); i++) {
                // Example with sorted rows A, A, B: at i=0 the next row is also A, so the reading
                // is added to value, value2 and value3 and the loop continues; at i=1 the next row
                // is B, so A's entry is built from both readings; at i=2 there is no next row, so
                // B's entry is built from its one reading.
                CounterMytishi row = countersMytishi.get(i);
                CounterMytishi nextRow = null;
                if (i + 1 < countersMytishi.size()) {
                    nextRow = countersMytishi.get(i + 1);
                }
                if (uniq.equals("")) uniq = row.getUniqueName();
                if (nextRow != null) {
                    if (nextRow.getUniqueName().equals(row.getUniqueName())) {
                        // Each reading is written as date---value---send error---error text and
                        // ends with ";".
                        value += row.getPeriodDate() + "---" + row.getValue() + "---" + row.getSendError() + "---" + row.getErrorText() + ";";
                        value2 += row.getPeriodDate() + "---" + row.getValue2() + "---" + row.getSendError() + "---" + row.getErrorText() + ";";
                        value3 += row.getPeriodDate() + "---" + row.getValue3() + "---" + row.getSendError() + "---" + row.getErrorText() + ";";
                        continue;
                    }
                    // The group ends here because the next row is another meter; this reading
                    // still ends with ";".
                    value += row.getPeriodDate() + "---" + row.getValue() + "---" + row.getSendError() + "---" + row.getErrorText() + ";";
                } else {
                    // Only the very last row of the whole list is written without a trailing ";".
                    // value2 and value3 below always keep theirs.
                    value += row.getPeriodDate() + "---" + row.getValue() + "---" + row.getSendError() + "---" + row.getErrorText();
                }
                value2 += row.getPeriodDate() + "---" + row.getValue2() + "---" + row.getSendError() + "---" + row.getErrorText() + ";";
                value3 += row.getPeriodDate() + "---" + row.getValue3() + "---" + row.getSendError() + "---" + row.getErrorText() + ";";
                // The meter's entry takes its ident, names, send state and the other single fields
                // from the last row of its group, and carries the joined histories in place of one
                // date and value.
                currentCounterMytishi = new CounterMytishi(row.getIdent(), row.getUnits(), row.getName(), row.getUniqueName(), row.getTypeId(), row.getFactoryNum(), "", "", row.getIsSent(), row.getNameExtended(), value, row.getSendError(), row.getErrorText(), row.getStartDay(), row.getEndDay(), row.getCanCount(), value2, value3, row.getTariffNumber(), row.getLastCheckUpDay(), row.getReCheckUpInterval(), row.getAutoValueGettingOnly(), row.getNumberOfDecimalPlaces(), row.getCustomName());
                counters.add(currentCounterMytishi);
                // Reset so the next meter's history starts empty.
                value = "";
                value2 = "";
                value3 = "";
            }

            sortCountersArray();
        }
    }

    private void sortCountersArray() {
        // For every server but one, meters are ordered by ident as text, so "10" sorts before "9".
        if (!serverAddr.contains("http://uk-gkh.org/ks_samara/")) {
            Collections.sort(counters, new Comparator<CounterMytishi>() {
                public int compare(CounterMytishi one, CounterMytishi other) {
                    return one.getIdent().compareTo(other.getIdent());
                }
            });
        } else {
            // For the one server address, meters whose name contains "ХВС" come first and all
            // others follow, each group ordered by name as text.
            ArrayList<CounterMytishi> hvsCounters = new ArrayList<>();
            ArrayList<CounterMytishi> otherCounters = new ArrayList<>();

            for (CounterMytishi elem : counters) {
                if (elem.getName().contains("ХВС")) {
                    hvsCounters.add(elem);
                } else {
                    otherCounters.add(elem);
                }
            }

            Collections.sort(hvsCounters, new Comparator<CounterMytishi>() {
                public int compare(CounterMytishi one, CounterMytishi other) {
                    return one.getName().compareTo(other.getName());
                }
            });
            Collections.sort(otherCounters, new Comparator<CounterMytishi>() {
                public int compare(CounterMytishi one, CounterMytishi other) {
                    return one.getName().compareTo(other.getName());
                }
            });

            // The list is rebuilt in place so the caller's reference still points to the ordered
            // entries.
            counters.clear();
            counters.addAll(hvsCounters);
            counters.addAll(otherCounters);
        }
    }

    /**
     * Type 1 and type 2 get fixed display names; any other type gets "", which makes selectCounter
     * and the handler fall back to the stored name.
     */
    private String getCounterNameExtended(int countersType) {
        switch (countersType) {

            case 1:
                return "Холодная вода";
            case 2:
                return "Горячая вода";

            default:
                return "";


        }
    }
}
