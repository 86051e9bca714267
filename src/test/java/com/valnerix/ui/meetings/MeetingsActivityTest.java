/*
 * Opens the meetings list from the menu as the resident, taps the row whose title matches the
 * first seeded meeting, and checks the result screen. The expected figures are the sums of each
 * question's for, against and abstained votes in stub.state. The coloured span in the total line
 * must equal the meeting's complateAccounts value.
 */
package com.valnerix.ui.meetings;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerix.AppTestCase;
import com.valnerix.R;

import org.junit.Test;

import stub.State;

import static org.junit.Assert.assertEquals;

public class MeetingsActivityTest extends AppTestCase {

    /** The resident's completed meeting totals the stand-in's votes over its questions. */
    @Test
    public void completedMeetingShowsSumsOfQuestionVotes() {
        MeetingsActivity list = open(MeetingsActivity.class,
                openFromMenu(signIn(RESIDENT, RESIDENT_PASSWORD), "Собрания собственников"));
        LinearLayout rows = list.findViewById(R.id.meetings);
        waitUntil(() -> rows.getChildCount() > 0);
        State.Meeting done = stub.state.meetings.get(0); // the seed's completed one, at the resident's house
        for (int i = 0; i < rows.getChildCount(); i++) {
            // contentEquals compares directly with the row's CharSequence; every matching row is
            // tapped, and the next started intent is then opened.
            if (done.title.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_meeting_title)).getText())) {
                rows.getChildAt(i).performClick();
            }
        }
        MeetingResultActivityAll result = open(MeetingResultActivityAll.class, nextStarted(list));

        // Totals run over all questions, so two questions with 3 and 2 votes for would give 5.
        int votesFor = 0, against = 0, abstained = 0;
        for (State.MeetingQuestion q : done.questions) {
            votesFor += q.votesFor;
            against += q.against;
            abstained += q.abstained;
        }
        assertEquals(String.valueOf(votesFor), text(result, R.id.first_answer));
        assertEquals(String.valueOf(against), text(result, R.id.second_answer));
        assertEquals(String.valueOf(abstained), text(result, R.id.third_answer));
        // The coloured number is the count of accounts that voted.
        Spanned total = (Spanned) ((TextView) result.findViewById(R.id.tv_meeting_poll_question_number)).getText();
        // The first foreground colour span marks the number, and its start and end bound the
        // substring that is compared.
        ForegroundColorSpan span = total.getSpans(0, total.length(), ForegroundColorSpan.class)[0];
        assertEquals(done.complateAccounts,
                total.subSequence(total.getSpanStart(span), total.getSpanEnd(span)).toString());
    }

    private static String text(MeetingResultActivityAll activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
