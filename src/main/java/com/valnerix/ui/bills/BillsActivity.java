package com.valnerix.ui.bills;

import androidx.appcompat.app.AppCompatActivity;

public class BillsActivity extends AppCompatActivity {
}
