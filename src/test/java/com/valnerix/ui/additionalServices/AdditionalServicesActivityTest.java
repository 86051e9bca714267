/*
 * Walks from the main screen into the additional-services list and then one service's page to
 * check ordering. A successful order adds a request to stub.state and opens NewAppActivity with
 * that request's number. A reply that is not a request number shows an error and stores nothing
 * locally, and a service with an empty logo still opens. The adapter must set the order button for
 * each row when one holder is reused. openList wraps the sign-in and the tap into the list.
 */
package com.valnerix.ui.additionalServices;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppTestCase;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.ui.CommonActivity;
import com.valnerix.ui.apps.NewAppActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdditionalServicesActivityTest extends AppTestCase {

    @Test
    public void orderingAServiceCreatesARequestAndOpensIt() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        AdditionalServicesActivity list = tapAndOpen(main, main.findViewById(R.id.tv_main_additionals_open_all),
                AdditionalServicesActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_list);
        AddServicesActivity service = tapAndOpen(list, rows.getChildAt(0), AddServicesActivity.class);
        View order = service.findViewById(R.id.btn_item_main_additional);
        assertEquals(View.VISIBLE, order.getVisibility());

        // The request count before ordering is the index where the new request will appear.
        int before = stub.state.requests.size();
        order.performClick();
        Intent opened = nextStarted(service);
        assertEquals(NewAppActivity.class.getName(), opened.getComponent().getClassName());
        State.Request request = stub.state.requests.get(before);
        assertEquals("Вызов сантехника", request.title);
        // The new request carries the service's title and the consultant id the order should
        // assign, and its id reaches the opened screen as the number extra.
        assertEquals("501", request.consultantId);
        assertEquals(String.valueOf(request.id), opened.getStringExtra("number"));
    }

    private AdditionalServicesActivity openList() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        return tapAndOpen(main, main.findViewById(R.id.tv_main_additionals_open_all), AdditionalServicesActivity.class);
    }

    @Test
    public void replyThatIsNotARequestNumberIsReportedAndNotStored() {
        AdditionalServicesActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.rv_list);
        AddServicesActivity service = tapAndOpen(list, rows.getChildAt(0), AddServicesActivity.class);
        // Local request count before the failed order; it must be the same afterwards.
        int stored = new DB(app).getDataFromTable("applications").getCount();

        // A path the server does not know: an empty error reply.
        prefs.edit().putString("server_site", stub.url() + "missing/").commit();
        service.findViewById(R.id.btn_item_main_additional).performClick();
        waitUntil(() -> "Не удалось создать обращение".equals(ShadowToast.getTextOfLatestToast()));
        // The last dialog must be closed once the error toast appears, not left on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(stored, new DB(app).getDataFromTable("applications").getCount());
    }

    @Test
    public void serviceWithoutLogoShowsAndOpens() {
        // Blanks the first service's logo on the server before the list loads, so the empty value
        // flows through to the intent's logo extra.
        stub.state.additionalGroups.get(0).services.get(0).logo = "";
        AdditionalServicesActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.rv_list);
        AddServicesActivity service = tapAndOpen(list, rows.getChildAt(0), AddServicesActivity.class);
        assertEquals("", service.getIntent().getStringExtra("logo"));
    }

    @Test
    public void recycledRowShowsTheOrderButtonOfItsService() {
        RecyclerView rows = openList().findViewById(R.id.rv_list);
        RecyclerView.Adapter adapter = rows.getAdapter();
        // One holder is created and rebound to every position from last to first, the way a
        // RecyclerView reuses a row while scrolling back up.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
        View order = holder.itemView.findViewById(R.id.btn_item_main_additional);
        boolean hidden = false;
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
            adapter.bindViewHolder(holder, i);
            // Records whether any binding hid the button; the final binding, at position 0, must
            // show it again.
            hidden |= order.getVisibility() == View.GONE;
        }
        // The bank's service can't be ordered; the first one can.
        assertTrue(hidden);
        assertEquals(View.VISIBLE, order.getVisibility());
    }
}
