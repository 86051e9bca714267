/*
 * Drives the personal-account and support screens as a signed-in resident, and checks both what
 * the screens show and what the server recorded in stub.state. Each test starts from signIn or
 * from a directly built intent and taps buttons. Before asserting on results of background
 * requests, it waits with waitUntil. The helpers accounts and text read the main screen's account
 * list and an AlertDialog's message.
 */
package com.valnerix.ui.others;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppTestCase;
import com.valnerix.R;
import com.valnerix.ui.CommonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OthersScreensTest extends AppTestCase {

    /**
     * Returns the RecyclerView of personal accounts on the main screen; the account tests count
     * its laid-out children or its adapter items.
     */
    private static RecyclerView accounts(CommonActivity main) {
        return main.findViewById(R.id.rv_main_personal_accs);
    }

    /**
     * Reads the text that an AlertDialog puts into the platform view android.R.id.message.
     */
    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void linkingAnAccountShowsItAndUnlinkingRemovesIt() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        main.findViewById(R.id.tv_main_personal_accs_add).performClick();
        // The tap on the add link starts AddPersonalAccountActivity; nextStarted takes that intent
        // and open builds the activity from it.
        AddPersonalAccountActivity add = open(AddPersonalAccountActivity.class, nextStarted(main));
        ((EditText) add.findViewById(R.id.et_ls_number)).setText("300001");
        add.findViewById(R.id.btn_add_ls).performClick();
        // The add screen finishes only after the request returns, so waiting for isFinishing waits
        // for the server.
        waitUntil(add::isFinishing);
        // The new number is appended to the comma-separated pref, so the stored list ends with
        // ",300001".
        assertTrue(prefs.getString("personalAccounts_pref", "").endsWith(",300001"));
        // The main screen as it comes back: MainFragment.onResume reads the accounts again.
        CommonActivity back = Robolectric.buildActivity(CommonActivity.class).setup().get();
        // The resident's two existing accounts plus the added one give three rows.
        assertEquals(3, accounts(back).getChildCount());
        assertTrue(stub.state.user(RESIDENT).accounts.contains("300001"));

        // Child 2 is the third row, the account just added; its delete icon opens a confirmation
        // whose positive button is pressed next.
        accounts(back).getChildAt(2).findViewById(R.id.iv_ls_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The re-sync's dialog closes when the main screen is drawn again.
        waitUntil(() -> accounts(back).getAdapter().getItemCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(stub.state.user(RESIDENT).accounts.contains("300001"));
    }

    @Test
    public void anEmptyNumberIsNotSentAndARefusalShowsTheServerMessage() {
        // Built with newIntent instead of from the main screen, with the arguments "0", "101" and
        // "" passed as they stand.
        AddPersonalAccountActivity add = open(AddPersonalAccountActivity.class,
                AddPersonalAccountActivity.newIntent(app, RESIDENT, RESIDENT_PASSWORD, "0", "101", "", stub.url()));
        add.findViewById(R.id.btn_add_ls).performClick();
        // An empty number is rejected by a toast before any request, so no dialog has been shown.
        assertEquals("Введите номер лицевого счета", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) add.findViewById(R.id.et_ls_number)).setText("200001");
        add.findViewById(R.id.btn_add_ls).performClick();
        // The server refuses 200001, and the screen reports its message in an AlertDialog once the
        // reply arrives.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Лицевой счет привязан к другому пользователю", text(ShadowDialog.getLatestDialog()));
        // After a refusal the screen stays open so another number can be typed.
        assertFalse(add.isFinishing());
    }

    @Test
    public void aSupportMessageReachesTheServerAndAnEmptyOneIsNotSent() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        main.findViewById(R.id.tv_main_client_tech).performClick();
        TechSendActivity tech = open(TechSendActivity.class, nextStarted(main));
        tech.findViewById(R.id.btn_tech_send).performClick();
        // An empty message is stopped by a toast and leaves the screen open.
        assertEquals("Введите текст сообщения", ShadowToast.getTextOfLatestToast());
        assertFalse(tech.isFinishing());

        ((EditText) tech.findViewById(R.id.et_tech_text)).setText("Не работает лифт");
        tech.findViewById(R.id.btn_tech_send).performClick();
        // The screen finishes only after the server accepted the message.
        waitUntil(tech::isFinishing);
        assertEquals("Сообщение отправлено", ShadowToast.getTextOfLatestToast());
        // The first stored support message carries the resident's phone as sender and the typed
        // text.
        assertEquals(RESIDENT, stub.state.techMessages.get(0).phone);
        assertEquals("Не работает лифт", stub.state.techMessages.get(0).text);
    }
}
