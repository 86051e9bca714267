package com.valnerix.ui.counters;

import androidx.appcompat.app.AppCompatActivity;

public class CounterMytishiActivity extends AppCompatActivity {
}
