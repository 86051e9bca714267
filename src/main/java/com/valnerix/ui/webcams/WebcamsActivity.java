package com.valnerix.ui.webcams;

import androidx.appcompat.app.AppCompatActivity;

public class WebcamsActivity extends AppCompatActivity {
}
