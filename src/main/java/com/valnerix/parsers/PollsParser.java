/*
 * Rebuilds the three poll tables from a server reply while keeping what the phone already
 * recorded. It first copies every stored group's answered flag, read flag and answered count, and
 * every stored question's chosen answer, into two maps keyed by _id. It then clears all three
 * tables and writes each group's questions and answers before the group row itself, merging in the
 * remembered values. The maps must be filled before del_table runs, because the old rows are gone
 * afterwards. Any parse or database error is logged and ends the loop, leaving the rows written so
 * far.
 */
package com.valnerix.parsers;

import android.database.Cursor;

import com.valnerix.DB;
import com.valnerix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Polls: {"data":[{"ID","Name","IsCompleteByUser","IsReaded","Questions":[{"ID","Question",
 * "IsCompleteByUser","UserAnswerID" ("" when none),"Answers":[{"ID","Answer"}]}]}]}.
 * The three tables group_questions (_id = ID, name, isAnswered "true"/"false", isRead,
 * col_questions, col_answered), questions (_id, id_group, question, is_answered, id_answer) and
 * answers (_id, id_question, answer) are rebuilt from the reply. What the phone already knows
 * stays: a group answered or read here stays so, and a question keeps the answer chosen here
 * when the server has none for it.
 */
public class PollsParser {

	public static void parse_json_questions_answers(DB db, String json) {
		db.open();
		try {
			JSONArray groups = new JSONObject(json).getJSONArray("data");

			// Group _id mapped to {isAnswered, isRead, col_answered}; indexes 0, 1 and 2 are read
			// by position further down.
			Map<String, String[]> localGroups = new HashMap<String, String[]>();
			Cursor c = db.getDataFromTable("group_questions");
			if (c.moveToFirst()) {
				do {
					localGroups.put(c.getString(c.getColumnIndex("_id")), new String[] {
							c.getString(c.getColumnIndex("isAnswered")),
							c.getString(c.getColumnIndex("isRead")),
							c.getString(c.getColumnIndex("col_answered")) });
				} while (c.moveToNext());
			}
			c.close();
			// Question _id mapped to its stored id_answer, which may be null.
			Map<String, String> localAnswers = new HashMap<String, String>();
			c = db.getDataFromTable("questions");
			if (c.moveToFirst()) {
				do {
					localAnswers.put(c.getString(c.getColumnIndex("_id")),
							c.getString(c.getColumnIndex("id_answer")));
				} while (c.moveToNext());
			}
			c.close();

			// Runs only after both snapshots are taken; a reply without a "data" array has already
			// thrown at getJSONArray, so the old tables stay as they were.
			db.del_table("group_questions");
			db.del_table("questions");
			db.del_table("answers");

			for (int i = 0; i < groups.length(); i++) {
				JSONObject group = groups.getJSONObject(i);
				int groupId = group.getInt("ID");
				// A group without "Questions" is stored with zero questions instead of failing.
				JSONArray questions = group.optJSONArray("Questions");
				if (questions == null)
					questions = new JSONArray();
				int answered = 0;
				for (int q = 0; q < questions.length(); q++) {
					JSONObject question = questions.getJSONObject(q);
					int questionId = question.getInt("ID");
					String answerId = question.optString("UserAnswerID", "");
					String localAnswerId = localAnswers.get(String.valueOf(questionId));
					// The server's "" means no answer, and only then does the local choice fill
					// in, so a server answer always wins: server "" with local "17" stores "17"
					// and counts the question as answered.
					if (answerId.isEmpty() && localAnswerId != null)
						answerId = localAnswerId;
					// A question counts as answered when the server marks it complete or when any
					// answer id is known.
					boolean isAnswered = question.optBoolean("IsCompleteByUser", false) || !answerId.isEmpty();
					if (isAnswered)
						answered++;
					db.addQuestion(questionId, groupId, question.optString("Question", ""),
							String.valueOf(isAnswered), answerId);
					JSONArray answers = question.optJSONArray("Answers");
					// When a question has no "Answers" array, the null check ends the loop at once
					// and no answers are added.
					for (int a = 0; answers != null && a < answers.length(); a++) {
						JSONObject answer = answers.getJSONObject(a);
						db.addAnswer(answer.getInt("ID"), questionId, answer.optString("Answer", ""));
					}
				}
				String[] localGroup = localGroups.get(String.valueOf(groupId));
				// A group answered or read on the phone stays so even when the server sends false.
				boolean isAnswered = group.optBoolean("IsCompleteByUser", false)
						|| (localGroup != null && "true".equals(localGroup[0]));
				boolean isRead = group.optBoolean("IsReaded", false)
						|| (localGroup != null && "true".equals(localGroup[1]));
				// The answered count never drops below the stored col_answered: 2 counted from
				// this reply with 3 stored gives 3.
				if (localGroup != null)
					answered = Math.max(answered, AppsParser.toInt(localGroup[2]));
				// The group row comes after its questions, with col_questions set to the number of
				// questions in this reply.
				db.addGroupQuestion(groupId, group.optString("Name", ""), String.valueOf(isAnswered),
						String.valueOf(isRead), questions.length(), answered);
			}
		} catch (Exception e) {
			Logger.errorLog(PollsParser.class, e.getMessage());
		}
	}
}
