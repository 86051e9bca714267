/*
 * Shows the combined vote results for one meeting: the For, Against and Abstained totals across
 * all its result rows, how many owners voted out of the total, and the voted area. onCreate runs a
 * fixed order. It reads the accent colour from shared preferences, builds the toolbar, finds and
 * tints the views, fills a Meeting from the intent extras, reads the meeting id, loads the
 * matching rows from the local meeting_results table, and finally sums and shows the totals. The
 * fields hex, meeting, meetingIdFromIntent and results carry state between these steps. onResume
 * then paints the meeting status text and colour from the same Meeting.
 */
package com.valnerix.ui.meetings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.data.Meeting;
import com.valnerix.data.MeetingResult;
import com.valnerix.ui.others.TechSendActivity;

import java.util.ArrayList;

public class MeetingResultActivityAll extends AppCompatActivity {

    private TextView tvVotedOwners, first_answer, second_answer, third_answer, all_area, account_area,
            tv_meeting_item_completed, title_first_answer, title_second_answer, title_third_answer,
            end_meting, result_meeting, in_start, download_one, download_two;
    /**
     * hex holds the accent colour as six hex digits without a leading '#'. Every use prepends "#"
     * before Color.parseColor, which throws IllegalArgumentException if the stored text is not a
     * valid colour.
     */
    private String login, pwd, hex = "";
    private SharedPreferences sPref;
    private MeetingResultsAdapter adapter;
    private DB db;
    /**
     * Running totals filled only by setAnswers from every result row of this meeting.
     */
    private int yes = 0, no = 0, abstained = 0;

    private Meeting meeting;
    /**
     * Used by getDataFromDb to filter rows. When the "meeting_id" extra is missing it is 0, so
     * only rows whose id_meeting is 0 match.
     */
    private int meetingIdFromIntent;
    private boolean isCompleted;
    /**
     * Holds the rows of the current meeting only; getDataFromDb clears it before each load.
     */
    private ArrayList<MeetingResult> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_meeting_result_all);
        db = new DB(this);
        db.open();
        getParamsFromPrefs();
        setToolbar();
        initViews();
        // Must come after getParamsFromPrefs and initViews, because it tints the views found there
        // with hex.
        setTechColors();
        getExtras();
        // Must run before getDataFromDb, whose filter compares each row's id_meeting against this
        // field.
        meetingIdFromIntent = getIntent().getIntExtra("meeting_id", 0);
        isCompleted = getIntent().getBooleanExtra("meeting_complete", false);
        getDataFromDb();
        // Runs last because it reads both meeting, filled by getExtras, and results, filled by
        // getDataFromDb.
        setAnswers();
    }

    /**
     * This adds to the yes, no and abstained fields rather than resetting them, so it must run only
     * once per instance. A second call would double every total.
     */
    private void setAnswers(){
        // An empty string counts as 0; any other non-numeric text makes Integer.parseInt throw
        // NumberFormatException. For example, voices_for values "3", "" and "5" give yes = 8.
        for(MeetingResult res: results){
            yes  += Integer.parseInt(res.getVoicesFor().equals("") ? "0" :res.getVoicesFor());
            no  += Integer.parseInt(res.getVoicesAgainst().equals("") ? "0" :res.getVoicesAgainst());
            abstained  += Integer.parseInt(res.getVoicesAbstained().equals("") ? "0" :res.getVoicesAbstained());
        }
        first_answer.setText(String.valueOf(yes));
        second_answer.setText(String.valueOf(no));
        third_answer.setText(String.valueOf(abstained));
        String count = "Всего проголосовавших собственников "
                + meeting.getComplateAccoounts() + " из " + meeting.getTotalAccounts();
        // Repeats the number that sits right after the label, so its length sizes the coloured
        // span. With 12 of 40 owners voted, the span covers characters 36 to 38 and colours "12"
        // in the accent colour.
        String votedAccounts = String.valueOf(meeting.getComplateAccoounts());
        Spannable spannable = new SpannableString(count);
        // 36 is the length of the leading label, so the span covers the voted accounts after it
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#" + hex)),
                36, 36 + votedAccounts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvVotedOwners.setText(spannable);
        // Area figures and the completed percentage are shown exactly as they arrived in the
        // extras; nothing is computed here, and the whole voting area is simply labelled 100%.
        all_area.setText(meeting.getVoitingArea() + " кв.м  = 100%");
        account_area.setText(meeting.getComplateArea() + " кв.м  = " + meeting.getComplateAreaPercents() + "%");
        // in_start closes this screen and opens MeetingsActivity as a new screen, using the slide
        // pair opposite to the toolbar back arrow.
        in_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                startActivity(new Intent(MeetingResultActivityAll.this,
                        MeetingsActivity.class));
                overridePendingTransition(R.anim.move_rigth_activity_out,
                        R.anim.move_left_activity_in);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the status is repainted after returning from TechSendActivity.
        // The colour string from the "color" extra must be parseable by Color.parseColor.
        if(isCompleted) setMeetingStatusIsCompleted(tv_meeting_item_completed);
        else setMeetingStatusIsNotCompleted(tv_meeting_item_completed);
    }

    private void setMeetingStatusIsCompleted(TextView statusView){
        statusView.setText(meeting.getStatus());
        statusView.setTextColor(Color.parseColor(meeting.getColor()));
    }
    private void setMeetingStatusIsNotCompleted(TextView statusView){
        statusView.setText(meeting.getStatus());
        statusView.setTextColor(Color.parseColor(meeting.getColor()));
    }

    /**
     * Walks every row of meeting_results and keeps only those whose id_meeting equals
     * meetingIdFromIntent. The list is cleared first so a repeat call does not duplicate rows. On
     * an empty table moveToFirst returns false, results stays empty and setAnswers shows zeros.
     */
    private void getDataFromDb(){
        results.clear();
        Cursor cursor = db.getDataFromTable("meeting_results");
        cursor.moveToFirst();
        if(cursor.moveToFirst()){
            do{
                if(cursor.getInt(cursor.getColumnIndex("id_meeting")) == meetingIdFromIntent){
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String all_decision = cursor.getString(cursor.getColumnIndex("all_decision"));
                    String user_voice = cursor.getString(cursor.getColumnIndex("user_voice"));
                    String participants = cursor.getString(cursor.getColumnIndex("participants"));
                    String voices_for = cursor.getString(cursor.getColumnIndex("voices_for"));
                    String voices_against = cursor.getString(cursor.getColumnIndex("voices_against"));
                    String voices_abstained = cursor.getString(cursor.getColumnIndex("voices_abstained"));
                    String voices_for_percent = cursor.getString(cursor.getColumnIndex("voices_for_percent"));
                    String voices_against_percent = cursor.getString(cursor.getColumnIndex("voices_against_percent"));
                    String voices_abstained_percent = cursor.getString(cursor.getColumnIndex("voices_abstained_percent"));
                    results.add(new MeetingResult(title, all_decision, user_voice, participants, voices_for,
                            voices_against, voices_abstained, voices_for_percent, voices_against_percent, voices_abstained_percent));
                }
            }while(cursor.moveToNext());
        }
        // The cursor is closed only after the loop has copied every matching row into results.
        cursor.close();
    }


    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitle("Результаты общего голосования");
        setSupportActionBar(toolbar);
        // The back arrow finishes this screen with the left-out, right-in animation pair instead
        // of starting a new activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.move_left_activity_out,
                        R.anim.move_rigth_activity_in);
            }
        });
    }

    private void getParamsFromPrefs() {
        sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        login = sPref.getString("login_pref", "");
        pwd = sPref.getString("pass_pref", "");
        // Without a saved colour, "23b6ed" is used so the "#" + hex parsing still gets six digits.
        hex = sPref.getString("hex_color", "23b6ed");
    }

    private void getExtras() {
        // A Meeting is created even when there are no extras, so later getters in setAnswers and
        // onResume have an object to call. Without a bundle its fields stay at Meeting's own
        // defaults.
        meeting = new Meeting();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            meeting.setId(meetingIdFromIntent);
            meeting.setQuestionsNumber(bundle.getInt("questions_number", 0));
            meeting.setTitle(bundle.getString("title"));
            meeting.setForm(bundle.getString("form"));
            meeting.setAuthor(bundle.getString("author"));
            meeting.setComment(bundle.getString("comment"));
            meeting.setHouseAddress(bundle.getString("correspondence"));
            meeting.setRealPlaceMeeting(bundle.getString("intramural"));
            meeting.setAreaResidental(bundle.getString("area"));
            meeting.setAreaNonResidental(bundle.getString("area_deth"));
            meeting.setDateEndReceiptSolution(bundle.getString("end_meeting"));
            meeting.setResultsReleaseDate(bundle.getString("ResultsReleaseDate"));
            meeting.setComplateAreaPercents(bundle.getString("ComplateAreaPercents"));
            meeting.setComplateArea(bundle.getString("ComplateArea"));
            meeting.setVoitingArea(bundle.getString("VoitingArea"));
            meeting.setStatus(bundle.getString("status"));
            meeting.setColor(bundle.getString("color"));
            meeting.setTotalAccounts(bundle.getString("TotalAccounts"));
            meeting.setComplateAccoounts(bundle.getString("ComplateAccoounts"));
            // onCreate reads the same "meeting_id" extra into this field right after this method
            // returns, so both assignments give the same value.
            meetingIdFromIntent = bundle.getInt("meeting_id", 0);
        }
    }


    private void initViews() {
        tvVotedOwners = findViewById(R.id.tv_meeting_poll_question_number);
        title_first_answer = findViewById(R.id.title_first_answer);
        first_answer = findViewById(R.id.first_answer);
        title_second_answer = findViewById(R.id.title_second_answer);
        second_answer = findViewById(R.id.second_answer);
        title_third_answer = findViewById(R.id.title_third_answer);
        third_answer = findViewById(R.id.third_answer);
        all_area = findViewById(R.id.all_area);
        account_area = findViewById(R.id.account_area);
        tv_meeting_item_completed = findViewById(R.id.tv_meeting_item_completed);
        end_meting = findViewById(R.id.end_meting);
        result_meeting = findViewById(R.id.result_meeting);
        in_start = findViewById(R.id.in_start);
        download_two = findViewById(R.id.download_two);
        download_one = findViewById(R.id.download_one);
    }

    private void setTechColors() {
        TextView tv_tech = findViewById(R.id.tv_tech);
        CardView cardView = findViewById(R.id.card_view_img_tech);
        // Tinting happens only on API 23 and above; on older devices the layout's own colours
        // remain. The click listener below is attached on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_tech.setTextColor(Color.parseColor("#" + hex));
            cardView.setCardBackgroundColor(Color.parseColor("#" + hex));
            // A ColorStateList with one empty state set matches every view state, so the tint
            // stays the same whether or not the button is pressed.
            in_start.setBackgroundTintList(new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[]{
                            Color.parseColor("#" + hex)
                    }
            ));
            title_first_answer.setBackgroundTintList(new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[]{
                            Color.parseColor("#" + hex)
                    }
            ));
            title_second_answer.setBackgroundTintList(new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[]{
                            Color.parseColor("#" + hex)
                    }
            ));
            title_third_answer.setBackgroundTintList(new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[]{
                            Color.parseColor("#" + hex)
                    }
            ));
            download_one.setTextColor(Color.parseColor("#" + hex));
            download_two.setTextColor(Color.parseColor("#" + hex));
        }
        // The tech support row opens TechSendActivity on top of this screen without finishing it,
        // so pressing back returns here and onResume repaints the status.
        LinearLayout layout_tech = findViewById(R.id.layout_tech);
        layout_tech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MeetingResultActivityAll.this,
                        TechSendActivity.class));
                overridePendingTransition(R.anim.move_rigth_activity_out,
                        R.anim.move_left_activity_in);
            }
        });
    }

}
