package com.valnerix.ui.additionalServices;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppTestCase;
import com.valnerix.R;
import com.valnerix.ui.CommonActivity;
import com.valnerix.ui.apps.NewAppActivity;

import org.junit.Test;

import stub.State;

import static org.junit.Assert.assertEquals;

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

        int before = stub.state.requests.size();
        order.performClick();
        Intent opened = nextStarted(service);
        assertEquals(NewAppActivity.class.getName(), opened.getComponent().getClassName());
        State.Request request = stub.state.requests.get(before);
        assertEquals("Вызов сантехника", request.title);
        assertEquals("501", request.consultantId);
        assertEquals(String.valueOf(request.id), opened.getStringExtra("number"));
    }
}
