/*
 * Reads every history_osv row into OsvHistoryItem objects, orders them with ListSortPaysByData and
 * shows each one as a two-line text row in a plain ListView.
 */
package com.valnerix.ui.statement;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.data.OsvHistoryItem;
import com.valnerix.utils.ListSortPaysByData;
import com.valnerix.utils.ToolbarUtils;

import java.util.ArrayList;

/**
 * The payment history that HistoryOsvParser stored (history_osv), newest payment first.
 */
public class HistoryOsvActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_osv);
        ToolbarUtils.init(this, "История платежей");

        DB db = new DB(this);
        db.open();
        ArrayList<OsvHistoryItem> pays = new ArrayList<>();
        Cursor query = db.getDataFromTable("history_osv");
        while (query.moveToNext()) {
            pays.add(new OsvHistoryItem(query.getString(query.getColumnIndex("date")),
                    query.getString(query.getColumnIndex("pay_sum")),
                    query.getString(query.getColumnIndex("ident")),
                    query.getString(query.getColumnIndex("period"))));
        }
        query.close();

        ArrayList<String> rows = new ArrayList<>();
        // The rows follow the order of the list that the sorter returns, not the table's order.
        for (OsvHistoryItem pay : ListSortPaysByData.getSortArrayValues(pays)) {
            // For example, sum 1500, account 123 and period P give "<date>   1500 ₽", then a line
            // break, then "Л/сч.: 123, за P".
            rows.add(pay.getDate() + "   " + pay.getSum() + " ₽\nЛ/сч.: " + pay.getIdent() + ", за " + pay.getPeriod());
        }
        ListView list = findViewById(R.id.list_history);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onBackPressed() {
        // Back closes through ToolbarUtils.close instead of the default finish.
        ToolbarUtils.close(this);
    }
}
