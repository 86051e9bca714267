package com.valnerix.ui.additionalServices;

import androidx.appcompat.app.AppCompatActivity;

public class AdditionalServicesActivity extends AppCompatActivity {
}
