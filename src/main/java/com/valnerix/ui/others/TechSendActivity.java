package com.valnerix.ui.others;

import androidx.appcompat.app.AppCompatActivity;

public class TechSendActivity extends AppCompatActivity {
}
