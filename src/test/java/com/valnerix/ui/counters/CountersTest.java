/*
 * Exercises meter readings from the main screen. It checks which previous values the send screen
 * receives and the refusal outside the reading window. It also covers validation followed by a
 * failed and then a successful send, a two-tariff meter, and the per-meter history. rows waits
 * until the adapter holds all three seeded meters and rows are laid out, so
 * findViewHolderForAdapterPosition returns holders; tapSend taps a row's add button and returns
 * the intent it started. Changes to stub.state made before sign-in change what the app syncs.
 */
package com.valnerix.ui.counters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppTestCase;
import com.valnerix.R;
import com.valnerix.ui.CommonActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CountersTest extends AppTestCase {

    /** The meter rows of a list once they are laid out; seed order: M100001-1, M100001-2, M100002-1. */
    private RecyclerView rows(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // Both conditions are needed: the adapter can hold items before any row view exists.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3 && rv.getChildCount() > 1);
        return rv;
    }

    private Intent tapSend(Activity activity, RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_item_counter_add).performClick();
        return nextStarted(activity);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sendOpensOnlyInWindowWithPreviousValue() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        RecyclerView rv = rows(main, R.id.rv_main_counters);

        // This month's reading present: the previous one is last month's.
        Intent withThisMonth = tapSend(main, rv, 0);
        assertEquals("120.100", withThisMonth.getStringExtra("count_prev_val"));
        assertEquals("123.456", withThisMonth.getStringExtra("count_prev_value"));
        // M100001-2 has no reading this month, so count_prev_val is its latest 80.250 and
        // count_prev_value falls back to "0,00", written with a comma.
        Intent withoutThisMonth = tapSend(main, rv, 1);
        assertEquals("80.250", withoutThisMonth.getStringExtra("count_prev_val"));
        assertEquals("0,00", withoutThisMonth.getStringExtra("count_prev_value"));
        assertTrue(text(open(AddCounterValueActivity.class, withoutThisMonth), R.id.tv_add_counter_prev).contains("80.250 м3"));

        // Account 100002 may not send readings.
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_item_counter_add).performClick();
        // The refusal dialog names the allowed days, the 20th to the 25th, and no screen may be
        // started.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("с 20 по 25"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sentReadingIsStoredAndShown() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        AddCounterValueActivity add = open(AddCounterValueActivity.class, tapSend(main, rows(main, R.id.rv_main_counters), 1));
        State.Meter meter = stub.state.meter("M100001-2");

        // An empty value is refused at once with a toast.
        add.findViewById(R.id.btn_add_counter_send).performClick();
        assertEquals("Введите показания", ShadowToast.getTextOfLatestToast());

        // The server refuses once the window is closed.
        stub.state.account("100001").metersAccess = "0";
        ((EditText) add.findViewById(R.id.et_add_counter_value)).setText("81,5");
        // The value is typed with a comma as 81,5; the server refuses it, so the meter keeps its
        // three readings and the screen stays open.
        add.findViewById(R.id.btn_add_counter_send).performClick();
        waitUntil(() -> "Не удалось передать показания".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, meter.readings.size());
        assertFalse(add.isFinishing());

        // With the window open again, the same send succeeds and the activity finishes.
        stub.state.account("100001").metersAccess = "1";
        add.findViewById(R.id.btn_add_counter_send).performClick();
        waitUntil(add::isFinishing);
        // The new reading becomes the first in the list, written with three decimals as 81.500 and
        // dated today in dd.MM.yyyy.
        assertEquals("81.500", meter.readings.get(0).value);
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), meter.readings.get(0).date);

        main.findViewById(R.id.tv_main_counters_open_all).performClick();
        CountersActivity all = open(CountersActivity.class, nextStarted(main));
        RecyclerView rv = rows(all, R.id.rv_counters);
        // Row 1 of the full list is M100001-2, which now shows the new value.
        assertTrue(((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_item_counter_value))
                .getText().toString().contains("81.500"));
    }

    @Test
    public void twoTariffMeterSendsEveryTariff() {
        // Opening account 100002's window for every day of the month lets the send screen open
        // whatever today's date is.
        State.Account account = stub.state.account("100002");
        account.metersAccess = "1";
        account.metersStartDay = "1";
        account.metersEndDay = "31";
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        AddCounterValueActivity add = open(AddCounterValueActivity.class, tapSend(main, rows(main, R.id.rv_main_counters), 2));
        // This meter has two tariffs, so the third field stays hidden.
        assertEquals(View.GONE, add.findViewById(R.id.et_add_counter_value3).getVisibility());

        ((EditText) add.findViewById(R.id.et_add_counter_value)).setText("5377");
        add.findViewById(R.id.btn_add_counter_send).performClick();
        // One filled tariff is not enough; every visible field needs a value.
        assertEquals("Введите показания", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_add_counter_value2)).setText("2150");
        add.findViewById(R.id.btn_add_counter_send).performClick();
        waitUntil(add::isFinishing);
        State.Reading reading = stub.state.meter("M100002-1").readings.get(0);
        assertEquals("5377", reading.value);
        assertEquals("2150", reading.value2);
        // The unused third tariff reaches the server as an empty string.
        assertEquals("", reading.value3);
    }

    @Test
    public void historyListsReadingsNewestFirst() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        // Tapping the row itself, rather than its add button, opens the meter's history.
        rows(main, R.id.rv_main_counters).findViewHolderForAdapterPosition(0).itemView.performClick();
        CounterMytishiActivity history = open(CounterMytishiActivity.class, nextStarted(main));

        assertEquals("Холодная вода, м3", text(history, R.id.tv_counter_name));
        LinearLayout values = history.findViewById(R.id.layout_counter_values);
        String[] expected = {"123.456", "120.100", "116.870"};
        for (int i = 0; i < expected.length; i++) {
            // Readings start at child 2 of the layout, newest first.
            assertTrue(((TextView) values.getChildAt(i + 2)).getText().toString().contains(expected[i]));
        }
    }
}
