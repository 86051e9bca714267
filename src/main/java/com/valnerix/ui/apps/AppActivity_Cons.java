package com.valnerix.ui.apps;

import androidx.appcompat.app.AppCompatActivity;

public class AppActivity_Cons extends AppCompatActivity {
}
