package com.valnerix.ui.counters;

import androidx.appcompat.app.AppCompatActivity;

public class AddCounterValueActivity extends AppCompatActivity {
}
