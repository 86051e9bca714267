package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valnerix.AppTestCase;
import com.valnerix.ui.CommonActivity;

import dorretix.ru.ramen_lefor.LoginActivity;
import dorretix.ru.ramen_lefor.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the phone: starts the app in Robolectric against the server stand-in, the way a
 * resident does. It opens the launcher, signs in with a seed account, prints the texts the main
 * screen shows and saves screenshots of both screens under target/screens.
 * Run: mvn -B test -Dtest=Start (README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

    @Test
    public void run() throws IOException {
        LoginActivity login = typeCredentials(RESIDENT, RESIDENT_PASSWORD);
        save(login, "login");
        login.findViewById(R.id.btn_login).performClick();
        CommonActivity main = open(CommonActivity.class, nextStarted(login));
        waitUntil(() -> true);
        System.out.println("Main screen of " + RESIDENT + " on " + stub.url() + ":");
        for (String text : visibleTexts(main.findViewById(R.id.container))) {
            System.out.println("  " + text);
        }
        save(main, "main");
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
