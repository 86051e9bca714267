/*
 * Drives the main CommonActivity after sign-in and checks what it shows. It covers sections hidden
 * by the server's menu settings, a pull-to-refresh that picks up a change made on the server, and
 * tab switching with the profile form loading and saving the user's name. It also restores the
 * screen after the database helper is cleared and compares the menu entries of a resident and a
 * consultant. shown reads whichever fragment sits in R.id.container, and openTab taps a navigation
 * item and waits for that fragment's view.
 */
package com.valnerix.ui;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnerix.AppTestCase;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.ui.main.MainFragment;
import com.valnerix.ui.menu.MenuFragment;
import com.valnerix.ui.profile.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

import stub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestCase {

    /**
     * Returns whatever fragment currently occupies the container, so callers must wait for it
     * before using its view.
     */
    private Fragment shown(CommonActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Blocks until the new fragment has built its view, so assertions never run against the old
     * tab or a half-created one. Returns the same activity so calls can be chained.
     */
    private CommonActivity openTab(CommonActivity main, int item) {
        main.findViewById(item).performClick();
        waitUntil(() -> shown(main).getView() != null);
        return main;
    }

    @Test
    public void sectionTurnedOffInTheServersMenuIsHidden() {
        // Hides the first menu entry on the server before signing in; the assertions below show
        // that this entry is the news section, while the requests section stays visible.
        stub.state.menu.get(0).visible = "0";
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        assertEquals(View.GONE, main.findViewById(R.id.layout_main_news).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_main_apps).getVisibility());
    }

    @Test
    public void pullToRefreshShowsTheServersChange() throws Exception {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        // Changes request 8's title on the server after sign-in, so only a refresh can bring the
        // new text to the screen.
        for (State.Request r : stub.state.requests) {
            if (r.id == 8) {
                r.title = "Не закрывается дверь подъезда";
            }
        }
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_main);
        // SwipeRefreshLayout keeps its listener in the non-public field mListener; reading it by
        // reflection lets the test call onRefresh directly, as a drag would, without simulating
        // the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The indicator is turned on first, so the wait below ends only once the screen's refresh
        // handler turns it off again.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        assertTrue(visibleTexts(main.findViewById(R.id.rv_main_apps)).contains("Не закрывается дверь подъезда"));
    }

    @Test
    public void tabsSwitchAndProfileLoadsAndSavesPersonalData() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        assertTrue(shown(main) instanceof MainFragment);
        openTab(main, R.id.nav_profile);
        assertTrue(shown(main) instanceof ProfileFragment);
        EditText fio = main.findViewById(R.id.et_profile_fio);
        // The profile fills the name field after loading, so the check waits for text before
        // comparing.
        waitUntil(() -> fio.getText().length() > 0);
        assertEquals("Иванов Иван Иванович", fio.getText().toString());

        fio.setText("Иванов Пётр Иванович");
        main.findViewById(R.id.btn_profile_save).performClick();
        // The save is confirmed on the server side, where the first user's name in stub.state
        // changes to the edited value.
        waitUntil(() -> stub.state.users.get(0).fio.equals("Иванов Пётр Иванович"));
        openTab(main, R.id.nav_main);
        assertTrue(shown(main) instanceof MainFragment);
    }

    @Test
    public void mainScreenRestoredInANewProcessShowsItsSections() throws Exception {
        signIn(RESIDENT, RESIDENT_PASSWORD);
        // A new process: no screen has opened the database yet when the main screen comes back.
        Field helper = DB.class.getDeclaredField("helper");
        helper.setAccessible(true);
        // Setting the static helper to null makes the next activity start with no database opened,
        // as in a fresh process.
        helper.set(null, null);
        CommonActivity main = Robolectric.buildActivity(CommonActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_main_news).getVisibility());
        assertFalse(visibleTexts(main.findViewById(R.id.rv_main_news)).isEmpty());
    }

    @Test
    public void menuShowsMonitoringOnlyToAConsultant() {
        // The resident's menu shows the meetings entry but not request monitoring; the
        // consultant's menu below does include monitoring.
        List<String> resident = visibleTexts(openTab(signIn(RESIDENT, RESIDENT_PASSWORD), R.id.nav_menu).findViewById(R.id.menu_list));
        assertTrue(resident.contains("Собрания собственников"));
        assertFalse(resident.contains("Мониторинг заявок"));

        CommonActivity main = openTab(signIn(CONSULTANT, CONSULTANT_PASSWORD), R.id.nav_menu);
        assertTrue(shown(main) instanceof MenuFragment);
        assertTrue(visibleTexts(main.findViewById(R.id.menu_list)).contains("Мониторинг заявок"));
    }
}
