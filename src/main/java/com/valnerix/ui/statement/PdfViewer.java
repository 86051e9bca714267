package com.valnerix.ui.statement;

import androidx.appcompat.app.AppCompatActivity;

public class PdfViewer extends AppCompatActivity {
}
