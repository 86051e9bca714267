/*
 * Sends a real sign-in through Server.getAuthAndData, passes the reply to AllParser.parseAll, then
 * counts rows in the local DB tables and reads the saved preferences. With the right password
 * every table the main screen reads gets filled. A wrong password must leave the tables empty, and
 * an unreachable server makes getAuthAndData return "xxx" instead of a reply.
 */
package com.valnerix.parsers;

import android.database.Cursor;

import com.valnerix.AppTestCase;
import com.valnerix.DB;
import com.valnerix.Server;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AllParserTest extends AppTestCase {

    /**
     * Counts a table's rows through a full cursor and closes it, so repeated calls leave no cursor
     * open.
     */
    private int rows(DB db, String table) {
        Cursor c = db.getDataFromTable(table);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void syncFillsTheTablesTheMainScreenReads() {
        DB db = new DB(app);
        String reply = new Server(app).getAuthAndData("phone=" + RESIDENT + "&pwd=" + RESIDENT_PASSWORD);
        AllParser.parseAll(db, reply, RESIDENT, RESIDENT_PASSWORD, "", app, false);

        assertEquals(2, rows(db, "table_ls"));
        // Looks up account 100002 by its ident column; its debt field must hold the no-debt text.
        Cursor ls = db.getDataByPole("table_ls", "ident", "100002", "");
        ls.moveToFirst();
        assertEquals("Нет задолженности", ls.getString(ls.getColumnIndex("debt")));
        ls.close();
        assertEquals(4, rows(db, "applications"));
        assertEquals(3, rows(db, "news"));
        assertEquals(2, rows(db, "group_questions"));
        assertEquals(7, rows(db, "menu_visibility"));
        // Both accounts end up in one preference string, joined by a comma.
        assertEquals("100001,100002", prefs.getString("personalAccounts_pref", ""));
    }

    @Test
    public void refusedOrFailedSyncWritesNothing() {
        DB db = new DB(app);
        Server server = new Server(app);
        AllParser.parseAll(db, server.getAuthAndData("phone=" + RESIDENT + "&pwd=0000"), RESIDENT, "0000", "", app, false);
        assertEquals(0, rows(db, "table_ls"));
        assertEquals(0, rows(db, "applications"));

        // Pointing server_site at an unreachable local port makes the request fail, and the
        // failure comes back as the "xxx" string rather than as an exception.
        prefs.edit().putString("server_site", "http://127.0.0.1:1/").commit();
        assertEquals("xxx", server.getAuthAndData("phone=" + RESIDENT + "&pwd=" + RESIDENT_PASSWORD));
    }
}
