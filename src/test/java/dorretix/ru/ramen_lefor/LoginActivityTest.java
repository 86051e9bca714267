/*
 * Checks signing in against the server. Correct credentials fill the main screen with account,
 * debt, request, meter and offer texts, and store the login and debts in prefs; a wrong password
 * keeps the login screen and shows a toast.
 */
package dorretix.ru.ramen_lefor;

import com.valnerix.AppTestCase;
import com.valnerix.ui.CommonActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void signInShowsTheServersDataOnTheMainScreen() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        List<String> texts = visibleTexts(main.findViewById(com.valnerix.R.id.container));
        assertTrue(texts.containsAll(Arrays.asList("Л/сч.: 100001", "Задолженность: 1520.40 ₽", "Л/сч.: 100002",
                "Искрит розетка", "Холодная вода, м3", "2350.75", "Скидка на вызов сантехника")));
        assertEquals(RESIDENT, prefs.getString("login_push", ""));
        // Accounts are joined by ";" and each account's fields by "--", the account number first.
        assertEquals("100001--1555.50--1520.40--35.10;100002--0.00--0.00--0.00", prefs.getString("debts_full_line", ""));
    }

    @Test
    public void wrongPasswordStaysWithMessage() {
        LoginActivity login = typeCredentials(RESIDENT, "0000");
        login.findViewById(R.id.btn_login).performClick();
        // The refusal comes from a background request, so the test waits for any toast before
        // comparing it.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Неверный номер телефона или пароль", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
