package com.valnerix.ui.apps;

import androidx.appcompat.app.AppCompatActivity;

public class NewAddApplicationActivity extends AppCompatActivity {
}
