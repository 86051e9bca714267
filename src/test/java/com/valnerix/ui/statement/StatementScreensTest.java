/*
 * Covers the bill and payment screens reached from the main screen. It checks a bill download into
 * PdfViewer and sharing its link, the storage-permission request that must precede a download, the
 * date order of the balance history, and whether the pay screen offers a request button as the
 * server's menu dictates. Every test signs in as the resident and picks rows from the main
 * screen's lists with row.
 */
package com.valnerix.ui.statement;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppTestCase;
import com.valnerix.R;
import com.valnerix.ui.CommonActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import stub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatementScreensTest extends AppTestCase {

    /**
     * Returns the child at position of the RecyclerView with id list; only rows already laid out
     * exist as children.
     */
    private static View row(CommonActivity main, int list, int position) {
        return ((RecyclerView) main.findViewById(list)).getChildAt(position);
    }

    @Test
    public void billOpensInPdfViewerThatSharesItsLink() throws Exception {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        // With the storage permission granted up front, the tap downloads at once instead of
        // asking first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(main, R.id.rv_main_bills, 0).findViewById(R.id.iv_item_bills).performClick();
        Intent intent = nextStarted(main);
        assertEquals(PdfViewer.class.getName(), intent.getComponent().getClassName());
        // link_share holds the bill's address on the server; link holds the local path of the
        // downloaded file.
        assertTrue(intent.getStringExtra("link_share").startsWith(stub.url() + "Files/Bills/"));
        byte[] file = Files.readAllBytes(new File(intent.getStringExtra("link")).toPath());
        // ISO-8859-1 maps each byte to one char, so the "%PDF" header compares byte for byte.
        assertTrue(new String(file, "ISO-8859-1").startsWith("%PDF"));

        PdfViewer viewer = open(PdfViewer.class, intent);
        assertEquals(intent.getStringExtra("name"), viewer.getSupportActionBar().getTitle());
        // The viewer adds one view to pages for the rendered bill.
        assertEquals(1, ((LinearLayout) viewer.findViewById(R.id.pages)).getChildCount());
        viewer.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser, and the send intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(intent.getStringExtra("link_share"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The main screen's fragment asks for the permission itself, so the answer of the system's
     * dialog reaches the download.
     */
    @Test
    public void withoutPermissionOnlyAGrantStartsTheDownload() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        // Runs a denial first and then a grant against the same main screen; only the grant may
        // start a download.
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            row(main, R.id.rv_main_bills, 0).findViewById(R.id.iv_item_bills).performClick();
            // Without the permission the tap starts the system's permission activity, whose intent
            // is needed to answer it.
            Intent askDialog = shadowOf(main).getNextStartedActivity();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
            if (result == PackageManager.PERMISSION_GRANTED) {
                // In the grant round the application also gets the permission, so later permission
                // checks see it.
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // Answers the request as the system dialog would, with the permission names and
            // results in the extras the framework reads.
            shadowOf(main).receiveResult(askDialog, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
            // A download shows its progress dialog at once.
            Dialog progress = ShadowDialog.getLatestDialog();
            // True only in the grant round: after the denial no progress dialog is showing.
            assertEquals(result == PackageManager.PERMISSION_GRANTED, progress != null && progress.isShowing());
        }
        // After the granted download finishes, the next started activity is the viewer.
        assertEquals(PdfViewer.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void historyIsNewestFirst() throws Exception {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        main.findViewById(R.id.tv_main_bills_history).performClick();
        ListView list = open(HistoryOsvActivity.class, nextStarted(main)).findViewById(R.id.list_history);
        // Three history entries come from the server.
        assertEquals(3, list.getCount());
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
        // Each adjacent pair is compared by the dd.MM.yyyy date in the first ten characters; an
        // upper entry dated before the one below it fails.
        for (int i = 1; i < list.getCount(); i++) {
            String newer = list.getItemAtPosition(i - 1).toString(), older = list.getItemAtPosition(i).toString();
            assertFalse(day.parse(newer.substring(0, 10)).before(day.parse(older.substring(0, 10))));
        }
    }

    @Test
    public void payOpensCostNoPayWhoseButtonFollowsTheMenu() {
        // "1" then "0" switches the server's menu item "3" on and off before each sign-in.
        for (String requestsOn : new String[]{"1", "0"}) {
            // Changed under the stub.state lock, as the other tests do when they edit the server
            // data.
            synchronized (stub.state) {
                for (State.MenuItem item : stub.state.menu) {
                    if (item.id.equals("3")) {
                        item.visible = requestsOn;
                    }
                }
            }
            // Signing in again makes the app load the changed menu.
            CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
            row(main, R.id.rv_main_personal_accs, 0).findViewById(R.id.btn_ls_pay).performClick();
            CostNoPayActivity pay = open(CostNoPayActivity.class, nextStarted(main));
            // The request button follows the menu item: visible for "1", gone for "0".
            assertEquals(requestsOn.equals("1") ? View.VISIBLE : View.GONE, pay.findViewById(R.id.add_app).getVisibility());
        }
    }
}
