package com.valnerix.ui.news;

import androidx.appcompat.app.AppCompatActivity;

public class NewsActivity extends AppCompatActivity {
}
