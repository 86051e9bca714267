/*
 * Covers the request screens. A request opened from the full list shows a comment added on the
 * server, and a new request passes form validation, fails once against an unreachable server, then
 * succeeds. A consultant's tap opens AppActivity_Cons, and a reused list card keeps its
 * background. openFirst waits for the list to lay out rows before tapping the first card's open
 * button and returns the intent that tap started.
 */
package com.valnerix.ui.apps;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppTestCase;
import com.valnerix.R;
import com.valnerix.ui.CommonActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppsActivityTest extends AppTestCase {

    /** Taps "open" on the first card of the list and returns the screen's intent. */
    private Intent openFirst(Activity activity, int listId) {
        RecyclerView rv = activity.findViewById(listId);
        waitUntil(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).findViewById(R.id.btn_app_item_open).performClick();
        return nextStarted(activity);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listOpensRequestWithServerComments() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        // A comment is added to request 8 after sign-in, so the detail screen's comment list must
        // reflect the server, not just the earlier sync.
        State.Comment c = new State.Comment();
        c.id = 99;
        c.text = "Электрик придет завтра";
        stub.state.request(8).comments.add(c);

        main.findViewById(R.id.tv_main_apps_open_all).performClick();
        // The list's first card is request 8, so the returned intent carries that number.
        Intent intent = openFirst(open(AppsActivity.class, nextStarted(main)), R.id.rv_apps);
        assertEquals("8", intent.getStringExtra("number"));
        NewAppActivity screen = open(NewAppActivity.class, intent);
        assertEquals("Искрит розетка в прихожей.", text(screen, R.id.tv_app_text));
        LinearLayout comments = screen.findViewById(R.id.ll_comments);
        waitUntil(() -> comments.getChildCount() == 1);
        // Only the end of the comment view's text is compared, so any prefix before the body is
        // allowed.
        assertTrue(((TextView) comments.getChildAt(0)).getText().toString().endsWith(c.text));
    }

    @Test
    public void createRequest() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        main.findViewById(R.id.btn_item_main_apps_add).performClick();
        NewAddApplicationActivity form = open(NewAddApplicationActivity.class, nextStarted(main));
        int count = stub.state.requests.size();

        // Sending with no text is refused at once with a toast; no wait is needed before the
        // check.
        form.findViewById(R.id.btn_send_app).performClick();
        assertEquals("Введите текст заявки", ShadowToast.getTextOfLatestToast());

        ((Spinner) form.findViewById(R.id.sp_ls)).setSelection(1);
        ((Spinner) form.findViewById(R.id.sp_type)).setSelection(1);
        ((EditText) form.findViewById(R.id.et_app_text)).setText("Не закрывается дверь");
        // Pointing server_site at an unreachable local port makes this send fail; the form must
        // stay open with no screen started.
        prefs.edit().putString("server_site", "http://127.0.0.1:1/").commit();
        form.findViewById(R.id.btn_send_app).performClick();
        waitUntil(() -> "Не удалось создать обращение".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(form).getNextStartedActivity());

        // Restores the server URL and resends the same filled form.
        prefs.edit().putString("server_site", stub.url()).commit();
        form.findViewById(R.id.btn_send_app).performClick();
        Intent intent = nextStarted(form);
        assertEquals(count + 1, stub.state.requests.size());
        State.Request r = stub.state.requests.get(count);
        // Position 1 of each spinner gives account 100002 and the type Электрика, and the typed
        // text becomes the request body.
        assertEquals("100002 Электрика Не закрывается дверь", r.ident + " " + r.title + " " + r.text);
        assertEquals(String.valueOf(r.id), intent.getStringExtra("number"));
        assertEquals(r.text, text(open(NewAppActivity.class, intent), R.id.tv_app_text));
    }

    @Test
    public void consultantOpensConsultantScreen() {
        CommonActivity main = signIn(CONSULTANT, CONSULTANT_PASSWORD);
        // The consultant's main-screen list opens the consultant variant of the request screen.
        Intent intent = openFirst(main, R.id.rv_main_apps);
        assertEquals(AppActivity_Cons.class.getName(), intent.getComponent().getClassName());
        AppActivity_Cons screen = open(AppActivity_Cons.class, intent);
        assertEquals("После дождя протекает потолок в комнате.", text(screen, R.id.tv_app_text));
    }

    @Test
    public void recycledCardKeepsItsBackground() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        main.findViewById(R.id.tv_main_apps_open_all).performClick();
        RecyclerView rv = open(AppsActivity.class, nextStarted(main)).findViewById(R.id.rv_apps);
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Binding the last card, which has no background, and then the first shows that binding
        // must set the background on every call rather than rely on the holder's previous state.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
        // The holder of the last card, which has no background, scrolled back to the first.
        adapter.bindViewHolder(holder, adapter.getItemCount() - 1);
        adapter.bindViewHolder(holder, 0);
        assertNotNull(holder.itemView.getBackground());
    }
}
