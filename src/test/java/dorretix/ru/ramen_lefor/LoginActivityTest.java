package dorretix.ru.ramen_lefor;

import android.database.Cursor;

import com.valnerix.AppTestCase;
import com.valnerix.DB;
import com.valnerix.ui.CommonActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void signInFillsTablesAndOpensMainScreen() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        assertNotNull(main);
        Cursor c = new DB(app).getDataFromTable("table_ls");
        assertEquals(2, c.getCount());
        assertEquals(RESIDENT, prefs.getString("login_push", ""));
    }

    @Test
    public void wrongPasswordStaysWithMessage() {
        LoginActivity login = typeCredentials(RESIDENT, "0000");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Неверный номер телефона или пароль", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
