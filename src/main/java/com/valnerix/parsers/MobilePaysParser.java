package com.valnerix.parsers;

import com.valnerix.DB;
import com.valnerix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payments made in the app: {"data":[{"Ident","Date" ("dd.MM.yyyy"),"Status" ("Оплачен" when
 * paid),"Sum"}]} into mobile_pays (ident, date, status, pay_sum). The caller empties the table.
 */
public class MobilePaysParser {

	public static void mobilePaysParser(String json, DB db) {
		db.open();
		try {
			JSONArray data = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject pay = data.getJSONObject(i);
				db.addMobilePay(pay.optString("Ident", ""), pay.optString("Date", ""),
						pay.optString("Status", ""), pay.optString("Sum", ""));
			}
		} catch (Exception e) {
			Logger.errorLog(MobilePaysParser.class, e.getMessage());
		}
	}
}
