/*
 * Opens the bills list from the main screen and checks that all three of the resident's bills are
 * listed, then taps the image of the last row. The tap must start an ACTION_VIEW intent for
 * image/png through a content URI whose authority is the package name plus ".provider". The file
 * named by the URI's last segment must sit under the Jkh folder of external storage.
 */
package com.valnerix.ui.bills;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppTestCase;
import com.valnerix.R;
import com.valnerix.ui.CommonActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BillsActivityTest extends AppTestCase {

    /** The oldest of the resident's three bills is an image: it goes to a viewer app. */
    @Test
    public void listsEveryBillAndOpensAnImageBillThroughTheProvider() throws Exception {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        // Granted up front, since the bill is saved to external storage before it is shown.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.tv_main_bills_open_all).performClick();
        BillsActivity bills = open(BillsActivity.class, nextStarted(main));
        RecyclerView list = bills.findViewById(R.id.rv_bills);
        assertEquals(3, list.getAdapter().getItemCount());

        list.getChildAt(2).findViewById(R.id.iv_item_bills).performClick();
        Intent view = nextStarted(bills);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        assertEquals(app.getPackageName() + ".provider", view.getData().getAuthority());
        byte[] file = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Jkh/" + view.getData().getLastPathSegment()).toPath());
        // Bytes 1 to 3 of a PNG file hold the letters PNG, so this checks that the saved file is
        // the real image.
        assertEquals("PNG", new String(file, 1, 3, "ISO-8859-1"));
    }
}
