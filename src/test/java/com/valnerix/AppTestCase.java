package com.valnerix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerix.ui.CommonActivity;

import dorretix.ru.ramen_lefor.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the server stand-in on 127.0.0.1, the way the app starts: from the
 * launcher. One stand-in serves the whole run (NetworkService keeps the first address it reads);
 * each test starts from the seed's data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    public static final String RESIDENT = "79001112233", RESIDENT_PASSWORD = "1234";
    public static final String CONSULTANT = "79004445566", CONSULTANT_PASSWORD = "4321";

    protected static StubServer stub;
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startStub() throws IOException {
        if (stub == null) {
            stub = StubServer.start(0);
        }
        stub.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        prefs.edit().putString("server_site", stub.url()).commit();
        // DB instances made without a Context use the database last opened: this test's.
        new DB(app).open();
    }

    /** Starts the launcher and types the phone and password into it. */
    protected LoginActivity typeCredentials(String login, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(dorretix.ru.ramen_lefor.R.id.et_login)).setText(login);
        ((EditText) activity.findViewById(dorretix.ru.ramen_lefor.R.id.et_password)).setText(password);
        return activity;
    }

    /** Signs in from the launcher and returns the main screen that opens. */
    protected CommonActivity signIn(String login, String password) {
        LoginActivity activity = typeCredentials(login, password);
        activity.findViewById(dorretix.ru.ramen_lefor.R.id.btn_login).performClick();
        return Robolectric.buildActivity(CommonActivity.class, nextStarted(activity)).setup().get();
    }

    /** Waits for the screen the activity starts next and returns its intent. */
    protected Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps the main screen's Menu tab, then its entry with this text; returns the started intent. */
    protected Intent openFromMenu(CommonActivity main, String entry) {
        main.findViewById(R.id.nav_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout list = main.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (entry.contentEquals(((TextView) list.getChildAt(i)).getText())) {
                list.getChildAt(i).performClick();
            }
        }
        return nextStarted(main);
    }

    /** Starts the screen of an intent that the app built. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The non-empty texts of the visible TextViews under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** Taps the view and starts the screen that the activity opens for the tap. */
    protected <T extends Activity> T tapAndOpen(Activity activity, View view, Class<T> type) {
        view.performClick();
        return open(type, nextStarted(activity));
    }

    /** Runs the main looper until the condition holds, while worker threads talk to the stand-in. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
