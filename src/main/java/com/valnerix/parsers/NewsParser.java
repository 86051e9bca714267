package com.valnerix.parsers;

import android.database.Cursor;

import com.valnerix.DB;
import com.valnerix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * News: {"data":[{"ID","Header","Text","Created" ("dd.MM.yyyy"),"IsReaded","QuestionGroupID",
 * "AdditionalServiceId"}]}, newest first, into news (_id = ID, name, date, text, isRead,
 * col_questions = QuestionGroupID, id_additional). A news item already stored is replaced, so a
 * push that parses without emptying the table adds no duplicates; an item read on the phone
 * stays read.
 */
public class NewsParser {

	public static void parse_json_news(DB db, String json) {
		db.open();
		try {
			JSONArray data = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				int id = item.getInt("ID");
				boolean isRead = item.optBoolean("IsReaded", false)
						|| "true".equals(storedValue(db, id, "isRead"));
				db.addNews(id, item.optString("Header", ""), item.optString("Created", ""),
						item.optString("Text", ""), String.valueOf(isRead),
						item.optString("QuestionGroupID", ""), item.optString("AdditionalServiceId", ""));
			}
		} catch (Exception e) {
			Logger.errorLog(NewsParser.class, e.getMessage());
		}
	}

	private static String storedValue(DB db, int id, String column) {
		Cursor c = db.getDataByPole("news", "_id", String.valueOf(id), null);
		String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		c.close();
		return value;
	}
}
