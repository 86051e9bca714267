/*
 * Shows one meter's history from the extras that CountersHelper.selectCounter puts in the intent.
 * Those extras are the name (already carrying its units), the factory number and the joined
 * counter_values string. Each parsed reading becomes one text row. A reading whose send-error flag
 * converts to true gets a second line with the error text.
 */
package com.valnerix.ui.counters;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valnerix.R;
import com.valnerix.utils.CounterValueExtractor;
import com.valnerix.utils.StringUtils;
import com.valnerix.utils.ToolbarUtils;

/**
 * History of one meter: its name, factory number and readings (counter_values), newest first.
 */
public class CounterMytishiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counter_mytishi);

        String units = getIntent().getStringExtra("counter_units");
        ((TextView) findViewById(R.id.tv_counter_name)).setText(getIntent().getStringExtra("counter_name"));
        ((TextView) findViewById(R.id.tv_counter_factory)).setText("Заводской номер: " + getIntent().getStringExtra("counter_factory"));

        LinearLayout layoutValues = findViewById(R.id.layout_counter_values);
        // counter_values is the string CountersHelper builds from "date---value---error---text"
        // entries, so each parsed entry holds those four fields and the rows keep the list's
        // order.
        for (String[] value : CounterValueExtractor.getArrayFromStringValues(getIntent().getStringExtra("counter_values"))) {
            TextView tvValue = new TextView(this);
            // setPadding takes pixels, not dp, so the row spacing varies with screen density.
            tvValue.setPadding(0, 8, 0, 8);
            // value: date, reading, send error flag, error text
            String text = value[0] + "   " + value[1] + " " + units;
            // For example, the entry {date, "15,3", flag, "text"} with units "m3" shows "date
            // 15,3 m3", plus "Ошибка передачи: text" when the flag converts to true.
            if (StringUtils.convertStringToBoolean(value[2])) {
                text += "\nОшибка передачи: " + value[3];
            }
            tvValue.setText(text);
            layoutValues.addView(tvValue);
        }

        ToolbarUtils.init(this, "История показаний");
    }

    @Override
    public void onBackPressed() {
        ToolbarUtils.close(this);
    }
}
