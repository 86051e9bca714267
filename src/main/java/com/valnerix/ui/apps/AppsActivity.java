package com.valnerix.ui.apps;

import androidx.appcompat.app.AppCompatActivity;

public class AppsActivity extends AppCompatActivity {
}
