/*
 * Loads owners' meetings on a background thread, stores them through DB and lists them as inflated
 * rows. onCreate shows a non-cancelable progress dialog and starts a thread that fetches and
 * parses the reply. A Handler on the main thread then dismisses the dialog and either builds the
 * rows or shows a toast. The worker fills the meetings list and showMeetings reads it only after
 * the handler message, so that message orders the two threads. Tapping a completed meeting passes
 * its fields as extras to the results screen.
 */
package com.valnerix.ui.meetings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.data.Meeting;
import com.valnerix.utils.Logger;
import com.valnerix.utils.StringUtils;
import com.valnerix.utils.ToastUtils;
import com.valnerix.utils.ToolbarUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Owners' meetings of the user's houses. Server.getMeetings fills "meetings" and, with each
 * meeting's per-question results, "meeting_results"; a completed meeting opens its totals in
 * MeetingResultActivityAll.
 */
public class MeetingsActivity extends AppCompatActivity {

    /**
     * The values come from global_settings. hex falls back to "23b6ed" and is used as "#" + hex
     * for colors.
     */
    private String login, pwd, hex;
    private DB db;
    private ProgressDialog dialog;
    private Handler handler;
    /**
     * Filled by parseMeetings on the worker thread and read by showMeetings on the main thread,
     * after message 1 only.
     */
    private final ArrayList<Meeting> meetings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetings);
        ToolbarUtils.init(this, "Собрания собственников");
        SharedPreferences sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        login = sPref.getString("login_pref", "");
        pwd = sPref.getString("pass_pref", "");
        hex = sPref.getString("hex_color", "23b6ed");
        db = new DB(this);
        // The database is opened here on the main thread, then written by the worker thread inside
        // parseMeetings.
        db.open();
        final Server server = new Server(this);

        // 1: meetings stored and ready to list; 0: the reply could not be read.
        handler = new Handler() {
            // Handler() with no Looper argument binds to the thread that created it, here the main
            // thread, so this method may touch views.
            @Override
            public void handleMessage(Message msg) {
                // The reply can arrive after the screen is finishing or destroyed; the dialog is
                // then left alone.
                if (!isFinishing() && !isDestroyed() && dialog != null) {
                    dialog.dismiss();
                }
                if (msg.what == 1) {
                    // Also runs when the reply holds zero meetings; showMeetings then shows the
                    // no_date view.
                    showMeetings();
                } else {
                    ToastUtils.showToast(MeetingsActivity.this, "Не удалось загрузить собрания");
                }
            }
        };

        // The dialog is created and shown before the thread starts, so the handler always finds it
        // set. Because it is not cancelable, the user waits for the reply.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Синхронизация данных...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Parsing and all DB writes run here, off the main thread; only the true or false
                // result crosses to the handler.
                handler.sendEmptyMessage(parseMeetings(server.getMeetings(login, pwd)) ? 1 : 0);
            }
        }).start();
    }

    /**
     * The shape the push service's parseMeetings reads, plus "Questions" (one result per question)
     * and the account counts. Both tables are replaced; false when the reply is not that shape.
     */
    private boolean parseMeetings(String json) {
        try {
            // A reply that is not JSON, or that has no "data" array, throws here before any table
            // is cleared, so the meetings stored earlier stay.
            JSONArray array = new JSONObject(json).getJSONArray("data");
            // Both tables are emptied before any row is written. If the third item lacks a field,
            // the first two meetings stay stored, the method returns false and no list is shown.
            db.del_table("meetings");
            db.del_table("meeting_results");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Meeting m = new Meeting();
                m.setId(item.getInt("ID"));
                m.setTitle(item.getString("MeetingTitle"));
                m.setHouseAddress(item.getString("HouseAddress"));
                m.setDateStart(item.getString("DateStart"));
                m.setDateEnd(item.getString("DateEnd"));
                // The raw "IsComplete" string is converted for the Meeting, while the table
                // receives the same string unconverted.
                m.setIsCompleted(StringUtils.convertStringToBoolean(item.getString("IsComplete")));
                m.setForm(item.getString("Form"));
                m.setAuthor(item.getString("Author"));
                m.setComment(item.getString("Comment"));
                m.setRealPlaceMeeting(item.getString("RealPartPlace"));
                m.setAreaResidental(item.getString("AreaResidential"));
                m.setAreaNonResidental(item.getString("AreaNonresidential"));
                m.setDateEndReceiptSolution(item.getString("DateEndReceiptSolutions"));
                m.setResultsReleaseDate(item.getString("ResultsReleaseDate"));
                m.setComplateAreaPercents(item.getString("ComplateAreaPercents"));
                m.setComplateArea(item.getString("ComplateArea"));
                m.setVoitingArea(item.getString("VoitingArea"));
                m.setTotalAccounts(item.getString("TotalAccounts"));
                m.setComplateAccoounts(item.getString("ComplateAccounts"));
                // Status and color follow completion. A completed meeting gets "Собрание
                // завершено" in "#4caf50". Any other gets "Идёт голосование" in the accent color,
                // for example "#23b6ed".
                m.setStatus(m.getIsCompleted() ? "Собрание завершено" : "Идёт голосование");
                m.setColor(m.getIsCompleted() ? "#4caf50" : "#" + hex);
                // DateRealPart, Type, DateRegistrationRealPart, PlaceForViewingDocuments and
                // PlaceOfReceiptSolutions go only to the table and are not kept on the Meeting.
                db.addMeeting(m.getId(), m.getDateStart(), m.getDateEnd(), item.getString("DateRealPart"),
                        m.getHouseAddress(), m.getAuthor(), m.getForm(), m.getComment(), m.getAreaResidental(),
                        m.getAreaNonResidental(), item.getString("IsComplete"), m.getTitle(),
                        item.getString("Type"), item.getString("DateRegistrationRealPart"),
                        m.getDateEndReceiptSolution(), m.getRealPlaceMeeting(),
                        item.getString("PlaceForViewingDocuments"), item.getString("PlaceOfReceiptSolutions"));
                JSONArray questions = item.getJSONArray("Questions");
                // The count of "Questions" entries is kept. For example, 3 entries give 3
                // meeting_results rows keyed by this meeting's id, and openResults passes
                // questions_number 3.
                m.setQuestionsNumber(questions.length());
                for (int j = 0; j < questions.length(); j++) {
                    JSONObject q = questions.getJSONObject(j);
                    db.addMeetingResult(m.getId(), q.getString("Title"), q.getString("AllDecision"),
                            q.getString("UserVoice"), q.getString("Participants"), q.getString("VoicesFor"),
                            q.getString("VoicesAgainst"), q.getString("VoicesAbstained"),
                            q.getString("VoicesForPercent"), q.getString("VoicesAgainstPercent"),
                            q.getString("VoicesAbstainedPercent"));
                }
                // A meeting is listed only after all of its questions are stored. A question that
                // fails to parse leaves the meeting row in the table but keeps it out of the list.
                meetings.add(m);
            }
            return true;
        } catch (JSONException e) {
            Logger.errorLog(MeetingsActivity.class, e.getMessage());
            return false;
        }
    }

    private void showMeetings() {
        LinearLayout list = findViewById(R.id.meetings);
        // With an empty list, only the no_date view is shown.
        findViewById(R.id.no_date).setVisibility(meetings.isEmpty() ? View.VISIBLE : View.GONE);
        for (final Meeting m : meetings) {
            // Inflating with the list as parent but without attaching applies its layout params;
            // addView below attaches the row.
            View item = getLayoutInflater().inflate(R.layout.item_meeting, list, false);
            ((TextView) item.findViewById(R.id.tv_meeting_title)).setText(m.getTitle());
            ((TextView) item.findViewById(R.id.tv_meeting_address)).setText(m.getHouseAddress());
            ((TextView) item.findViewById(R.id.tv_meeting_dates)).setText(
                    "с " + m.getDateStart() + " по " + m.getDateEnd());
            TextView status = item.findViewById(R.id.tv_meeting_status);
            status.setText(m.getStatus());
            // The color is either "#4caf50" or "#" + hex, as set in parseMeetings.
            status.setTextColor(Color.parseColor(m.getColor()));
            // Only a completed meeting has results to show.
            if (m.getIsCompleted()) {
                // Rows of unfinished meetings get no listener, so tapping them does nothing.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openResults(m);
                    }
                });
            }
            list.addView(item);
        }
    }

    /** Every extra MeetingResultActivityAll reads. */
    private void openResults(Meeting m) {
        // Extra keys must match what MeetingResultActivityAll reads, and several differ from the
        // field they carry. For example, "correspondence" holds the house address and "intramural"
        // holds the real meeting place.
        Intent intent = new Intent(this, MeetingResultActivityAll.class);
        intent.putExtra("meeting_id", m.getId());
        intent.putExtra("meeting_complete", m.getIsCompleted());
        intent.putExtra("questions_number", m.getQuestionsNumber());
        intent.putExtra("title", m.getTitle());
        intent.putExtra("form", m.getForm());
        intent.putExtra("author", m.getAuthor());
        intent.putExtra("comment", m.getComment());
        intent.putExtra("correspondence", m.getHouseAddress());
        intent.putExtra("intramural", m.getRealPlaceMeeting());
        intent.putExtra("area", m.getAreaResidental());
        intent.putExtra("area_deth", m.getAreaNonResidental());
        intent.putExtra("end_meeting", m.getDateEndReceiptSolution());
        intent.putExtra("ResultsReleaseDate", m.getResultsReleaseDate());
        intent.putExtra("ComplateAreaPercents", m.getComplateAreaPercents());
        intent.putExtra("ComplateArea", m.getComplateArea());
        intent.putExtra("VoitingArea", m.getVoitingArea());
        intent.putExtra("status", m.getStatus());
        intent.putExtra("color", m.getColor());
        intent.putExtra("TotalAccounts", m.getTotalAccounts());
        intent.putExtra("ComplateAccoounts", m.getComplateAccoounts());
        startActivity(intent);
        overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
    }
}
