package com.valnerix.parsers;

import com.valnerix.DB;
import com.valnerix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Charges per service and month: {"data":[{"Ident","Service","Month","Year","SumStart",
 * "SumAccrued","SumPay","SumEnd"}]} into saldo (ident, service, num_month, year, sum_start,
 * sum_accrued, sum_pay, sum_end). The caller empties the table.
 */
public class OsvParser {

	public static void parse_json_bills(DB db, String json) {
		db.open();
		try {
			JSONArray data = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject row = data.getJSONObject(i);
				db.addSaldo(row.optString("Ident", ""), row.optString("Service", ""), row.optInt("Month"),
						row.optInt("Year"), row.optString("SumStart", ""), row.optString("SumAccrued", ""),
						row.optString("SumPay", ""), row.optString("SumEnd", ""));
			}
		} catch (Exception e) {
			Logger.errorLog(OsvParser.class, e.getMessage());
		}
	}
}
