/*
 * Builds one poll screen from the local questions and answers tables: one text and one radio group
 * per question, with each radio button's view id set to its answer row's _id, so a checked id is
 * an answer id. Sending joins the checked ids into "questionId:answerId" pairs and posts them on a
 * background thread. The handler runs the reply on the main thread, and on "ok" it writes the
 * checked answers into the question rows and marks the group answered before closing. The
 * questions map is filled once in onCreate, and sendAnswers and saveAnswers both read it.
 */
package com.valnerix.ui.polls;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.utils.ToastUtils;
import com.valnerix.utils.ToolbarUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One poll: the group's questions, each with its answers as PollsParser stored them. The
 * resident picks one answer per question and sends them all; the group is then marked answered
 * here. An answered group shows the answers given and cannot be sent again.
 */
public class QuestionActivity extends AppCompatActivity {

    private DB db;
    private Server server;
    private String login;
    private String groupId;
    /** Question id to the radio group of its answers; each button's id is its answer's id. */
    private final Map<String, RadioGroup> questions = new LinkedHashMap<>();
    private ProgressDialog dialog;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        SharedPreferences sPref = getSharedPreferences("global_settings", MODE_PRIVATE);
        // The stored colour has no leading "#", which is added where it is parsed, so it must be
        // bare hex digits or Color.parseColor throws.
        String hex = sPref.getString("hex_color", "23b6ed");
        login = sPref.getString("login_push", "");
        db = new DB(this);
        db.open();
        server = new Server(this);

        Bundle extras = getIntent().getExtras();
        // The extras must be present; groupId is matched against questions.id_group and
        // group_questions._id.
        groupId = extras.getString("id");
        boolean isAnswered = extras.getBoolean("isAnswered", false);
        ToolbarUtils.init(this, extras.getString("txtName"));
        showQuestions(isAnswered);

        Button btnSend = findViewById(R.id.btn_send_answers);
        btnSend.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + hex)));
        // An answered group gets no send button, and its radio buttons are disabled in
        // showQuestions, so its answers cannot be changed or sent again.
        btnSend.setVisibility(isAnswered ? View.GONE : View.VISIBLE);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnswers();
            }
        });

        // The reply of the server ("ok" when saved) comes as msg.obj.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog != null) dialog.dismiss();
                // "ok".equals also handles a null reply, which falls to the failure toast.
                if ("ok".equals(msg.obj)) {
                    // saveAnswers reads the radio groups' current checks, so it must run before
                    // the screen closes.
                    saveAnswers();
                    ToastUtils.showToast(QuestionActivity.this, "Спасибо! Ваши ответы отправлены");
                    ToolbarUtils.close(QuestionActivity.this);
                } else {
                    ToastUtils.showToast(QuestionActivity.this, "Не удалось отправить ответы");
                }
            }
        };
    }

    /** A text and a radio group per question; the stored answer, if any, is checked. */
    private void showQuestions(boolean isAnswered) {
        LinearLayout container = findViewById(R.id.ll_questions);
        Cursor q = db.getDataByPole("questions", "id_group", groupId, "");
        while (q.moveToNext()) {
            String questionId = q.getString(q.getColumnIndex("_id"));
            TextView tvQuestion = new TextView(this);
            tvQuestion.setText(q.getString(q.getColumnIndex("question")));
            container.addView(tvQuestion);

            RadioGroup group = new RadioGroup(this);
            Cursor a = db.getDataByPole("answers", "id_question", questionId, "");
            while (a.moveToNext()) {
                RadioButton rb = new RadioButton(this);
                // The answer's _id becomes the button's view id, and getCheckedRadioButtonId later
                // returns it as the answer id. The ids must therefore be unique within one
                // question.
                rb.setId(a.getInt(a.getColumnIndex("_id")));
                rb.setText(a.getString(a.getColumnIndex("answer")));
                rb.setEnabled(!isAnswered);
                group.addView(rb);
            }
            a.close();
            String given = q.getString(q.getColumnIndex("id_answer"));
            // id_answer is expected to be non-null text; an empty text means no answer was stored.
            if (!given.isEmpty()) {
                // check() selects the button whose view id equals the stored answer id, so the
                // text must parse as an integer.
                group.check(Integer.parseInt(given));
            }
            container.addView(group);
            // LinkedHashMap keeps the display order, so the pairs go out in question order.
            questions.put(questionId, group);
        }
        q.close();
    }

    /** Sends "questionId:answerId" pairs; with a question unanswered it only says so. */
    private void sendAnswers() {
        StringBuilder answers = new StringBuilder();
        for (Map.Entry<String, RadioGroup> e : questions.entrySet()) {
            int answerId = e.getValue().getCheckedRadioButtonId();
            // NO_ID (-1) means nothing is checked; returning here, before the dialog, means
            // nothing is sent until every question has an answer.
            if (answerId == View.NO_ID) {
                ToastUtils.showToast(this, "Ответьте на все вопросы");
                return;
            }
            // For example, question 5 answered with 12 and question 7 with 30 give "5:12,7:30".
            // With no questions the text stays empty and is still sent.
            answers.append(answers.length() == 0 ? "" : ",").append(e.getKey()).append(':').append(answerId);
        }
        // The dialog cannot be cancelled, so it stays up until the handler dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Отправка ответов...");
        dialog.setCancelable(false);
        dialog.show();
        final String answersCsv = answers.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread, and the reply travels to the handler
                // as msg.obj with what 0.
                handler.sendMessage(handler.obtainMessage(0, server.sendPollAnswers(login, groupId, answersCsv)));
            }
        }).start();
    }

    /** Keeps the answers given and marks the group answered. */
    private void saveAnswers() {
        for (Map.Entry<String, RadioGroup> e : questions.entrySet()) {
            db.updateByPole("questions", "is_answered", "true", "_id", e.getKey());
            // The id_answer stored here is what showQuestions checks when the group is opened
            // again.
            db.updateByPole("questions", "id_answer", String.valueOf(e.getValue().getCheckedRadioButtonId()), "_id", e.getKey());
        }
        db.updateByPole("group_questions", "isAnswered", "true", "_id", groupId);
        // The count equals the number of questions, because sending requires every question to be
        // answered.
        db.updateByPole("group_questions", "col_answered", String.valueOf(questions.size()), "_id", groupId);
    }
}
