package com.valnerix.ui.apps;

import androidx.appcompat.app.AppCompatActivity;

public class NewAppActivity extends AppCompatActivity {
}
