/*
 * Lists the stored bills, most recently inserted first, in a list built once in onCreate. Taps on
 * a bill icon and every permission result go to one PdfBillOpener, which downloads and opens the
 * file.
 */
package com.valnerix.ui.bills;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppStyleManager;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.data.Bill;
import com.valnerix.ui.statement.BillsAdapterNewDesign;
import com.valnerix.ui.statement.OnPdfClickListener;
import com.valnerix.ui.statement.PdfBillOpener;
import com.valnerix.utils.ToolbarUtils;

import java.util.ArrayList;

/**
 * Every bill of the bills table, newest first; the bill icon downloads and opens the file as on
 * the main screen.
 */
public class BillsActivity extends AppCompatActivity implements OnPdfClickListener {

    private PdfBillOpener billOpener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills);
        ToolbarUtils.init(this, "Квитанции");
        SharedPreferences sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        String hex = sPref.getString("hex_color", "23b6ed");
        // Created before the adapter, because the adapter's taps arrive at onPdfOpened, which
        // hands them to this opener.
        billOpener = new PdfBillOpener(this, null, hex);

        DB db = new DB(this);
        db.open();
        ArrayList<Bill> bills = new ArrayList<>();
        // "_id DESC" puts the most recently inserted row first.
        Cursor query = db.getDataFromTable("bills", "_id DESC");
        while (query.moveToNext()) {
            // Each row becomes a Bill from ident, link, saldo_end, count_num_month and count_year.
            bills.add(new Bill(query.getString(query.getColumnIndex("ident")),
                    query.getString(query.getColumnIndex("link")),
                    query.getString(query.getColumnIndex("saldo_end")),
                    query.getInt(query.getColumnIndex("count_num_month")),
                    query.getInt(query.getColumnIndex("count_year"))));
        }
        query.close();

        RecyclerView rvBills = findViewById(R.id.rv_bills);
        rvBills.setLayoutManager(new LinearLayoutManager(this));
        // The activity itself is passed as the OnPdfClickListener, so icon taps come back through
        // onPdfOpened.
        rvBills.setAdapter(new BillsAdapterNewDesign(bills, hex, AppStyleManager.getInstance(this, hex), this, this));
    }

    @Override
    public void onPdfOpened(String link, String title) {
        billOpener.onPdfOpened(link, title);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result also goes to the opener after the base handling.
        billOpener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen the same way as the toolbar does.
        ToolbarUtils.close(this);
    }
}
