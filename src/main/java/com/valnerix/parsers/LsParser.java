/*
 * Refreshes the personal-account and insurance tables from JSON replies whose "data" key holds an
 * array of objects. Each method opens the database, clears its table only after the array has been
 * read, and then adds one row per object. If a field is missing partway through, the error is
 * caught, and the rows already added stay in place.
 */
package com.valnerix.parsers;

import com.valnerix.DB;
import com.valnerix.utils.Logger;
import com.valnerix.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LsParser {

	public static void parseJsonAccs(DB db, String response) {
		
		db.open();

		try {
			JSONArray arrayData = new JSONObject(response).getJSONArray("data");
			// Emptied only once the reply holds the list, so a failed request keeps the accounts.
			db.del_table("table_ls");
			for (int i = 0; i < arrayData.length(); i++) {
				JSONObject lsObjEl = arrayData.getJSONObject(i);
				String Ident = lsObjEl.getString("Ident");
				String Address = lsObjEl.getString("Address");
				String SumFine = lsObjEl.getString("SumFine");
				String Sum = lsObjEl.getString("Sum");
				String MetersStartDay = lsObjEl.getString("MetersStartDay");
				String MetersEndDay = lsObjEl.getString("MetersEndDay");
				String MetersAccessFlag = lsObjEl.getString("MetersAccessFlag");
				String DebtActualDate = lsObjEl.getString("DebtActualDate");
				String InsuranceSum = lsObjEl.getString("InsuranceSum");
				String DontShowInsurance = lsObjEl
						.getString("DontShowInsurance");
				String INN = lsObjEl.getString("INN");
				// HouseId defaults to 0 when it is missing or is not an integer; a missing string
				// field instead ends the whole loop.
				int HouseId = 0;
				try{
					HouseId = lsObjEl.getInt("HouseId");
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// A balance that converts to zero is stored as display text rather than as a
				// number.
				if (StringUtils.convertStringToDouble(Sum) == 0)
					Sum = "Нет задолженности";
				db.addPersonalAcc(Ident, Address, Sum, SumFine,
						MetersStartDay, MetersEndDay, MetersAccessFlag,
						DebtActualDate, InsuranceSum, HouseId, INN, DontShowInsurance);

			}
		} catch (Exception e) {
			// The failure is only logged, so the rows added before the bad element remain and the
			// rest are skipped.
			Logger.errorLog(LsParser.class, e.getMessage());
		}

	}
	public static void parseInsurance(DB db, String response){
		db.open();
		try {
			JSONArray arrayData = new JSONObject(response).getJSONArray("data");
			// Emptied only once the reply holds the list, as in parseJsonAccs.
			db.del_table("insurance_ls");
			for (int i = 0; i < arrayData.length(); i++) {
				JSONObject lsInsuranceObjEl = arrayData.getJSONObject(i);
				String Ident = lsInsuranceObjEl.getString("Ident");
				String Databeg = lsInsuranceObjEl.getString("Databeg");
				String Dataend = lsInsuranceObjEl.getString("Dataend");
				String shopCode = lsInsuranceObjEl.getString("ShopCode");
				// The amount comes from "SumDecimal" and is passed to addIsuranceAcc as the sum.
				String Summ=lsInsuranceObjEl.getString("SumDecimal");
				db.addIsuranceAcc(Ident, Databeg, Dataend, Summ, shopCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
