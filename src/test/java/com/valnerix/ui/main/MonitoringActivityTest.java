/*
 * Drives the consultant's monitoring screen, opened from the menu. searchFirstGroup signs in as
 * the consultant, opens the screen, waits for its loading dialog to close and searches the first
 * group. click taps a button and waits for the dialog again, so each check runs on a finished
 * reply. assertFigures fetches the same monitoring reply directly through Server.getMonitoring and
 * compares each period card and the performer rows with it. The monitoring field holds the screen
 * between these helpers, so searchFirstGroup must run before click or assertFigures.
 */
package com.valnerix.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnerix.AppTestCase;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.ui.apps.AppActivity_Cons;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MonitoringActivityTest extends AppTestCase {

    /**
     * Ids of a period card's five mark counters, in mark order 1 to 5, matched to
     * ClosedRequestsWithMark1Count through Mark5Count.
     */
    private static final int[] MARKS = {R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four, R.id.tv_five};

    private MonitoringActivity monitoring;

    /** The first group ("10") and then its second house ("2") show the stand-in's figures. */
    @Test
    public void groupAndHouseShowStandInFigures() throws JSONException {
        searchFirstGroup();
        // The group search sends "10" as the group with an empty house; the house search below
        // sends house "2" with an empty group.
        assertFigures(new Server(app).getMonitoring(CONSULTANT, "10", ""));

        ((Spinner) monitoring.findViewById(R.id.ch_ls)).setSelection(1);
        // Spinner position 1 selects the group's second house before the search by house.
        click(R.id.find_home);
        assertFigures(new Server(app).getMonitoring(CONSULTANT, "", "2"));
    }

    /** A performer's unperformed requests open one of them for the consultant. */
    @Test
    public void performerListOpensRequest() {
        searchFirstGroup();
        LinearLayout performers = monitoring.findViewById(R.id.ll_not_apply_appss);
        // Taps the forward button of the row labelled "Сидоров :"; the label has the name followed
        // by a space and a colon.
        for (int i = 0; i < performers.getChildCount(); i++) {
            View row = performers.getChildAt(i);
            if (text(row, R.id.performer).equals("Сидоров :")) {
                row.findViewById(R.id.forward).performClick();
            }
        }
        MonitoringPerformersApps apps = open(MonitoringPerformersApps.class, nextStarted(monitoring));
        LinearLayout rows = apps.findViewById(R.id.apps);
        // That performer has one unperformed request, listed as one row.
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();

        Intent request = nextStarted(apps);
        assertEquals(AppActivity_Cons.class.getName(), request.getComponent().getClassName());
        assertEquals("1", request.getStringExtra("number"));
        assertEquals(stub.state.request(1).title, request.getStringExtra("tema"));
        // The extras carry the request number, its title under tema, and isCons set to "1".
        assertEquals("1", request.getStringExtra("isCons"));
        // Opening the request marks it read by the consultant on the server; the wait makes sure
        // that happened before the screen is opened.
        waitUntil(() -> stub.state.request(1).readByCons);
        AppActivity_Cons screen = open(AppActivity_Cons.class, request);
        // The author line is read through the decor view and must show the full name of the user
        // whose phone made request 1.
        assertEquals("Автор: " + stub.state.user(stub.state.request(1).phone).fio, text(screen.getWindow().getDecorView(), R.id.tv_app_author));
    }

    @Test
    public void housesThatFailToLoadAreReported() {
        Intent intent = openFromMenu(signIn(CONSULTANT, CONSULTANT_PASSWORD), "Мониторинг заявок");
        // The URL is broken after the menu intent is built but before the screen starts, so the
        // screen's first load fails.
        prefs.edit().putString("server_site", "http://127.0.0.1:1/").commit();
        open(MonitoringActivity.class, intent);
        waitUntil(() -> "Не удалось получить ответ сервера".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must close after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void searchFirstGroup() {
        monitoring = open(MonitoringActivity.class,
                openFromMenu(signIn(CONSULTANT, CONSULTANT_PASSWORD), "Мониторинг заявок"));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(R.id.find_group);
    }

    /** Taps and waits for the reply the tap asked for. */
    private void click(int id) {
        monitoring.findViewById(id).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Each period card and the total unperformed count match the reply. */
    private void assertFigures(String reply) throws JSONException {
        JSONObject root = new JSONObject(reply);
        LinearLayout periods = monitoring.findViewById(R.id.periods);
        String[] names = {"Today", "Week", "Month"};
        // The reply's Today, Week and Month objects map to the first three cards in that order.
        for (int i = 0; i < names.length; i++) {
            JSONObject p = root.getJSONObject(names[i]);
            View card = periods.getChildAt(i);
            assertEquals(p.getString("RequestsCount"), text(card, R.id.tv_count_apps));
            // Unperformed and overdue figures are the lengths of the reply's request lists, not
            // separate count fields.
            assertEquals(p.getJSONArray("UnperformedRequestsList").length() + "", text(card, R.id.tv_count_not_spply));
            assertEquals(p.getJSONArray("OverdueRequestsList").length() + "", text(card, R.id.tv_count_expired));
            for (int m = 0; m < MARKS.length; m++) {
                assertEquals(p.getString("ClosedRequestsWithMark" + (m + 1) + "Count"), text(card, MARKS[m]));
            }
        }
        JSONArray total = root.getJSONArray("TotalUnperformedRequestsList");
        assertEquals(total.length() + "", text(monitoring.findViewById(R.id.container_all), R.id.tv_count_not_apply));
        // One row per performer, however often the list was filled before.
        Set<String> performers = new HashSet<>();
        // Requests are grouped by their Performer value, so several requests of one performer
        // count once.
        for (int i = 0; i < total.length(); i++) {
            performers.add(total.getJSONObject(i).getString("Performer"));
        }
        assertEquals(performers.size(), ((LinearLayout) monitoring.findViewById(R.id.ll_not_apply_appss)).getChildCount());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
