package com.valnerix.ui.others;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class AddPersonalAccountActivity extends AppCompatActivity {

    public static Intent newIntent(Context context, String login, String password, String isCons, String idAccount, String firebaseToken, String serverSite) {
        return new Intent(context, AddPersonalAccountActivity.class);
    }
}
