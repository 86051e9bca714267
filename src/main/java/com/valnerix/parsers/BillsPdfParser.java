/*
 * Reads the bills array into a list, sorts it by period and adds one row per bill. Any error is
 * logged and ends the run, while rows already added stay.
 */
package com.valnerix.parsers;

import com.valnerix.DB;
import com.valnerix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Bills: {"data":[{"Ident","Month" (1-12),"Year","Sum","FileLink"}]} into bills, oldest first
 * (MainFragment shows the last rows first). The caller empties the table.
 */
public class BillsPdfParser {

	public static void parseJsonBillsPdf(DB db, String json) {
		db.open();
		try {
			JSONArray data = new JSONObject(json).getJSONArray("data");
			List<JSONObject> bills = new ArrayList<JSONObject>();
			for (int i = 0; i < data.length(); i++)
				bills.add(data.getJSONObject(i));
			Collections.sort(bills, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return period(a) - period(b);
				}
			});
			for (JSONObject bill : bills) {
				db.addBill(bill.optString("Ident", ""), bill.optString("FileLink", ""),
						bill.optInt("Month"), bill.optInt("Year"), bill.optString("Sum", ""));
			}
		} catch (Exception e) {
			Logger.errorLog(BillsPdfParser.class, e.getMessage());
		}
	}

	private static int period(JSONObject bill) {
		// Counts months since year 0, so March 2024 gives 2024*12+3 = 24291 and sorts after
		// December 2023 at 2023*12+12 = 24288. A missing Year or Month counts as 0.
		return bill.optInt("Year") * 12 + bill.optInt("Month");
	}
}
