package com.valnerix.parsers;

import android.content.SharedPreferences;

import com.valnerix.Server;
import com.valnerix.utils.Logger;

import org.json.JSONObject;

/**
 * Asks the server for the debt of each account of the comma-separated list and writes the pref
 * debts_full_line as "acc--summa--debt--fine;acc--...", which CommonActivity.showDebts reads:
 * summa is SumAll, debt is Sum (without the fine), fine is SumFine of get_debt's
 * {"data":{"Date","SumAll","Sum","SumFine"}}. An account whose reply fails is left out.
 */
public class DebtsParser {

	public static void getJsonDebts(Server server, SharedPreferences prefs, String accountsCsv) {
		StringBuilder line = new StringBuilder();
		for (String acc : accountsCsv.split(",")) {
			if (acc.trim().isEmpty())
				continue;
			try {
				JSONObject data = new JSONObject(server.get_debt(acc)).getJSONObject("data");
				if (line.length() > 0)
					line.append(";");
				line.append(acc).append("--").append(data.getString("SumAll")).append("--")
						.append(data.getString("Sum")).append("--").append(data.getString("SumFine"));
			} catch (Exception e) {
				Logger.errorLog(DebtsParser.class, e.getMessage());
			}
		}
		prefs.edit().putString("debts_full_line", line.toString()).commit();
	}
}
