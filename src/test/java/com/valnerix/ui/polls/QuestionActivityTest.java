/*
 * Checks that a poll sends its answers only once every question has one, and that an answered poll
 * reopens with its choices checked and no send button. The test goes from the main screen through
 * the poll list to the first poll and taps answer radio buttons by their numeric ids.
 */
package com.valnerix.ui.polls;

import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppTestCase;
import com.valnerix.R;
import com.valnerix.ui.CommonActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuestionActivityTest extends AppTestCase {

    @Test
    public void answersAreSentOnlyWhenAllGivenAndStayShown() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        QuestionsActivity list = tapAndOpen(main, main.findViewById(R.id.tv_main_polls_open_all), QuestionsActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_list);
        QuestionActivity poll = tapAndOpen(list, rows.getChildAt(0), QuestionActivity.class);

        // Poll 1: question 11 (answers 111-113) and question 12 (answers 121, 122); the seed
        // holds one answer of another user.
        poll.findViewById(111).performClick();
        // With only question 11 answered, sending stops at a toast and the server's answer list
        // keeps its single seeded entry.
        poll.findViewById(R.id.btn_send_answers).performClick();
        assertEquals("Ответьте на все вопросы", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stub.state.pollAnswers.size());

        poll.findViewById(122).performClick();
        poll.findViewById(R.id.btn_send_answers).performClick();
        waitUntil(poll::isFinishing);
        // One answer for each of the two questions joins the seeded one: 1 + 2 = 3.
        assertEquals(3, stub.state.pollAnswers.size());

        // Reopening the first row of the same list loads the poll in its answered state.
        QuestionActivity answered = tapAndOpen(list, rows.getChildAt(0), QuestionActivity.class);
        assertTrue(((RadioButton) answered.findViewById(122)).isChecked());
        // An answered poll hides its send button, so it cannot be sent twice.
        assertEquals(View.GONE, answered.findViewById(R.id.btn_send_answers).getVisibility());
    }
}
