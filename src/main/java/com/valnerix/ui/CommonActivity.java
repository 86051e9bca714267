/*
 * Hosts the app's main screen, a bottom navigation bar that swaps a container between main,
 * profile and menu fragments. onCreate reads saved settings (accent colour and login), builds the
 * style manager, derives a has-debts flag from stored debt data and starts a Server metric call on
 * a background thread. onResume then wires the bar, applies the colours and reopens the tab last
 * chosen. The selection listener records that tab in clickedBottomMenu. Back presses send the app
 * to the home screen instead of closing this activity.
 */
package com.valnerix.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valnerix.AppStyleManager;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.ui.main.MainFragment;
import com.valnerix.ui.menu.MenuFragment;
import com.valnerix.ui.profile.ProfileFragment;
import com.valnerix.utils.DateUtils;
import com.valnerix.utils.Logger;
import com.valnerix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonActivity extends AppCompatActivity {

    /**
     * The "global_settings" store is assigned in onCreate before showDebts reads it, so nothing
     * here can use it earlier.
     */
    private SharedPreferences sPref;
    private BottomNavigationView navigation;
    /**
     * The accent colour is held as hex digits without '#'. It stays empty until setColors
     * substitutes a default.
     */
    private String hex;
    private String login = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        hex = sPref.getString("hex_color","");
        login = sPref.getString("login_push","");
        // The manager must exist before onResume, because the selection listener tints icons
        // through it.
        appStyleManager = AppStyleManager.getInstance(this, hex);
        showDebts();
        putMetrik();
    }


    /**
     * Captures the login read in onCreate and makes the Server call on a new thread, off the UI
     * thread. Nothing waits for or checks its result.
     */
    private void putMetrik(){
        Server server = new Server(this);
        new Thread(new Runnable()
        {
            public void run()
            {
                server.putMetrikPerson(login,"login");
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener and colours are applied again on every resume, and fresh fragment instances
        // replace whatever the container held.
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        setColors();
        fragmentMain = new MainFragment();
        fragmentProfile = new ProfileFragment();
        fragmentMenu = new MenuFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // clickedBottomMenu is 0 until the listener sets it, so the first resume shows the main
        // fragment.
        switch (clickedBottomMenu){
            case 0:
                // The bar's first child holds the item views, and clicking this tab's view marks
                // it selected on the bar. The replace below then puts the matching fragment in the
                // container.
                navigation.getChildAt(0).findViewById(R.id.nav_main).performClick();
                fragmentManager.beginTransaction().replace(R.id.container, fragmentMain).commitAllowingStateLoss();
                break;
            case 1:
                navigation.getChildAt(0).findViewById(R.id.nav_profile).performClick();
                fragmentManager.beginTransaction().replace(R.id.container, fragmentProfile).commitAllowingStateLoss();
                break;
            case 2:
                navigation.getChildAt(0).findViewById(R.id.nav_menu).performClick();
                fragmentManager.beginTransaction().replace(R.id.container, fragmentMenu).commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Turns "debts_full_line" into the "is_acc_has_debts" flag. The flag is written on every call,
     * so a missing, empty or "-" value clears an earlier true.
     */
    private void showDebts()
    {
        boolean is_acc_has_debts=false;
        String debts = sPref.getString("debts_full_line","-");
        List<String> debtEntries = new ArrayList<String>();
        String debtsLine = "";
        int year = DateUtils.getCurrentYear();
        int month = DateUtils.getCurrentMonth();
        int day = DateUtils.getCurrentDay();
        // Month and day are zero-padded, so day 7 of month 3 gives the "07.03." prefix of the
        // dd.MM.yyyy date.
        String mString = month < 10 ? ("0"+month) : (month + "");
        String dString = day < 10 ? ("0"+day) : (day + "");
        String date = dString+"."+mString+"."+year ;
        if (debts != null && !debts.equals("-") && !debts.equals("")) {
            // Entries are split on ';', and each must hold at least four '--' separated fields
            // (account, sum, debt, fine), or the index reads below throw.
            debtEntries = Arrays.asList(debts.split(";"));
            String debtsHeader;
            // From API 24 the header is a styled span, and on older levels it is a font tag. The
            // flag test below works the same way for both.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                debtsLine +=  "<span style=color:red>" + "Задолженность на " + date + ":"+ "</span>";
                debtsHeader = "<span style=color:red>" + "Задолженность на " + date + ":"+ "</span>";
            } else {
                debtsLine +=  "<font color=#ff0000>" + "Задолженность на " + date + ":" + "</font>";
                debtsHeader = "<font color=#ff0000>" + "Задолженность на " + date + ":" + "</font>";
            }
            if (debtEntries.size() >0) {
                for (int i = 0; i < debtEntries.size(); i++) {
                    String [] strings = debtEntries.get(i).split("--");
                    String acc = strings[0] ;
                    String summa = strings[1] ;
                    String debt =  strings[2] ;
                    String fine = strings[3] ;
                    // Only entries with a non-zero debt add a line, and the fine is shown only
                    // when it is non-zero too. For "123--500--250--0" the line gains "<br>250 р.
                    // (л/сч 123)".
                    if (StringUtils.convertStringToDouble(debt) != 0.0)
                    {
                        if (StringUtils.convertStringToDouble(fine) != 0.0) {
                            debtsLine += "<br>"+ debt + " р." + ", пеня "+ fine + " р."+ " (л/сч "+acc+")";
                        } else {
                            debtsLine += "<br>"+ debt + " р."+ " (л/сч "+acc+")";
                        }
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The line grows past the header only when some entry was appended, so
                    // inequality means at least one account has a debt.
                    if (!debtsLine.equals(debtsHeader)) {
                        is_acc_has_debts = true;
                    }
                } else {
                    if (!debtsLine.equals(debtsHeader)) {
                        is_acc_has_debts = true;
                    }
                }
            }
        }
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean("is_acc_has_debts", is_acc_has_debts);
        ed.apply();
        Logger.plainLog(debts);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this activity; it stays in place behind the home screen.
        minimizeApp();
    }

    private void minimizeApp() {
        try {
            // Starting the home launcher as a new task moves the app to the background. If the
            // launcher fails to start, the error is only printed.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setColors() {
        // An empty stored colour falls back to a default. A non-empty value must parse with
        // Color.parseColor once '#' is prepended, or that call throws.
        if (hex.isEmpty()) {
            hex = "23b6ed";
        }
        // The first row matches unchecked items and the second matches checked ones. Each row
        // takes the colour at the same index below: translucent black for the rest and the accent
        // for the selected item.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked}, // not checked
                new int[] {  android.R.attr.state_checked}  // checked
        };

        int[] colors = new int[] {
                Color.parseColor("#61000000"),
                Color.parseColor("#" + hex)
        };

        ColorStateList navDrawerIconColorList = new ColorStateList(states, colors);
        ColorStateList navDrawerTextColorList = new ColorStateList(states, colors);
        navigation.setItemIconTintList(navDrawerIconColorList);
        navigation.setItemTextColor(navDrawerTextColorList);
    }

    private Fragment fragmentMenu;
    private Fragment fragmentProfile;
    private Fragment fragmentMain;
    /**
     * Holds the index of the last tab chosen through the listener (0 main, 1 profile, 2 menu),
     * which onResume reads to reopen it.
     */
    private int clickedBottomMenu;
    private AppStyleManager appStyleManager;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // All three icons are reset first so that only the newly chosen item carries the
            // tinted drawable.
            navigation.getMenu().getItem(0).setIcon(R.drawable.ic_bottom_bar_home);
            navigation.getMenu().getItem(1).setIcon(R.drawable.ic_bottom_bar_profile);
            navigation.getMenu().getItem(2).setIcon(R.drawable.ic_bottom_bar_menu);
            switch (item.getItemId()) {
                case R.id.nav_main:
                    item.setIcon(appStyleManager.changeDrawableColor(R.drawable.ic_bottom_bar_home));
                    fragmentMain = new MainFragment();
                    // Each selection builds a new fragment. commitAllowingStateLoss lets the swap
                    // go through even after state has been saved, where commit would throw.
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentMain).commitAllowingStateLoss();
                    clickedBottomMenu = 0;
                    return true;
                case R.id.nav_profile:
                    item.setIcon(appStyleManager.changeDrawableColor(R.drawable.ic_bottom_bar_profile));
                    fragmentProfile = new ProfileFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentProfile).commitAllowingStateLoss();
                    clickedBottomMenu = 1;
                    return true;
                case R.id.nav_menu:
                    item.setIcon(appStyleManager.changeDrawableColor(R.drawable.ic_bottom_bar_menu));
                    fragmentMenu = new MenuFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentMenu).commitAllowingStateLoss();
                    clickedBottomMenu = 2;
                    return true;
            }
            // Returning false for any other id leaves the bar's selection unchanged.
            return false;
        }

    };
}
