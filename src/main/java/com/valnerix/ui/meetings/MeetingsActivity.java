package com.valnerix.ui.meetings;

import androidx.appcompat.app.AppCompatActivity;

public class MeetingsActivity extends AppCompatActivity {
}
