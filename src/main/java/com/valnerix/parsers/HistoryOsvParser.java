package com.valnerix.parsers;

import com.valnerix.DB;
import com.valnerix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payments received: {"data":[{"Ident","Date" ("dd.MM.yyyy"),"Period" ("MM.yyyy"),"Sum"}]} into
 * history_osv (ident, date, period, pay_sum). The caller empties the table.
 */
public class HistoryOsvParser {

	public static void parseOsvHistory(String json, DB db) {
		db.open();
		try {
			JSONArray data = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject pay = data.getJSONObject(i);
				db.addHistoryOsv(pay.optString("Ident", ""), pay.optString("Date", ""),
						pay.optString("Period", ""), pay.optString("Sum", ""));
			}
		} catch (Exception e) {
			Logger.errorLog(HistoryOsvParser.class, e.getMessage());
		}
	}
}
