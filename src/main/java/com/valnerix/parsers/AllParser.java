/*
 * Turns one combined JSON reply into local tables and shared preferences. parseAll reads each
 * request's result as a string from the reply's "data" object and hands it to a helper; most
 * helpers clear one table and then call a parser class. Results that are XML go through SAX
 * readers prepared by disableExternalEntities. The comma-joined account list is built first
 * because the settings write, DebtsParser and get_debts all need it. One try block covers the
 * whole run, so a missing key or any thrown exception stops it there and leaves the later tables
 * and settings untouched.
 */
package com.valnerix.parsers;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnerix.DB;
import com.valnerix.Server;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AllParser {

	/**
	 * Key names inside the "global_settings" preferences file, which the other writers in this
	 * class also use.
	 */
	private static final String LOGIN_PREF = "login_pref";
	private static final String PASS_PREF = "pass_pref";
	private static final String MAIL_PREF = "mail_pref";

	/**
	 * isStart true skips saving the login, password, email and account list, and every table below
	 * is still refreshed.
	 */
	public static void parseAll(DB db, String jsonAll, String login,
			String pass, String email, Context context, boolean isStart) {
		JSONObject dataObject;

		db.open();

		try {
			// getJSONObject throws when "data" is absent, which ends the run before any table is
			// touched.
			dataObject = new JSONObject(jsonAll).getJSONObject("data");

			String GetAccountIdents = dataObject.getString("GetAccountIdents");
			String GetSupportRequestTypes = dataObject
					.getString("GetSupportRequestTypes");
			String GetDebt = dataObject.getString("GetDebt");
			String GetInsurance = dataObject
					.getString("GetPaymentsRegistryInsuranceByMobAccount");
			String GetAnnouncements = dataObject.getString("GetAnnouncements");
			dataObject.getString("GetAdditionalServices");

			String GetRequestWithMessages = dataObject
					.getString("GetRequestWithMessages");
			String GetBillServicesFull = dataObject
					.getString("GetBillServicesFull");
			String GetPays = dataObject.getString("GetPays");
			String GetPayments = dataObject.getString("GetPayments");
			String GetHousesWebCams = dataObject.getString("GetHousesWebCams");
			// The menu is parsed while the keys are still being read, so its table is already
			// refreshed if a key read later, such as "GetQuestions", turns out to be missing.
			parseMobileMenu(db, dataObject.getString("GetMobileMenu"));
			String GetQuestions = dataObject.getString("GetQuestions");

			getWebcamsFromServer(GetHousesWebCams, db);
			getApps(db, GetRequestWithMessages, login);
			// For a data array ["111","222"] this yields "111,222", the form that get_debts and
			// set_settings_for_pref expect.
			String person_accounts = parseJsonPersonalAccounts(GetAccountIdents);
			if (!isStart)
				set_settings_for_pref(login, pass, email, person_accounts,
						context);
			LsParser.parseJsonAccs(db, GetDebt);
			LsParser.parseInsurance(db, GetInsurance);
			getHistoryOsvFromServer(GetPayments, db);
			getMobilePaysFromServer(GetPays, db);
			getNews(GetAnnouncements, db);
			DebtsParser.getJsonDebts(new Server(context),
					context.getSharedPreferences("global_settings",
							Context.MODE_PRIVATE), person_accounts);
			PollsParser.parse_json_questions_answers(db, GetQuestions);

			// get_debts looks up only the first account in person_accounts.
			get_debts(person_accounts, context);
			getOsvFromServer(GetBillServicesFull, db);
			parse_types_apps(GetSupportRequestTypes, db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Keeps the SAX reader from resolving external entities
	private static void disableExternalEntities(XMLReader xr) {
		// Each feature sits in its own try block, so a reader that rejects the first feature still
		// gets the second one set.
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The main screen's sections and whether each is shown; ids as MainFragment.fillMenu reads them
	static void parseMobileMenu(DB db, String response) throws JSONException {
		// The table is emptied before the reply is parsed, so bad JSON leaves it empty, and the
		// exception reaches parseAll and stops the run.
		db.del_table("menu_visibility");
		JSONArray menu = new JSONObject(response).getJSONArray("data");
		for (int i = 0; i < menu.length(); i++) {
			JSONObject item = menu.getJSONObject(i);
			db.addMenuVisibility(item.getInt("id"), item.getString("name"), item.getString("visible"));
		}
	}

	static void parse_types_apps(String response, DB db) {
		// Only this exact declaration text is removed; one with single quotes or "UTF-8" in
		// capitals stays in the input.
		String newXML = response.replace(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
		InputSource is;
		try {
			BufferedReader in = new BufferedReader(new StringReader(newXML));
			is = new InputSource(in);
			AppTypesParser parser = new AppTypesParser(db);
			SAXParserFactory spf;
			SAXParser sp;
			XMLReader xr;
			spf = SAXParserFactory.newInstance();
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			disableExternalEntities(xr);
			xr.setContentHandler(parser);
			xr.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void getOsvFromServer(String json, DB db) {
		db.del_table("saldo");

		OsvParser.parse_json_bills(db, json);
	}

	static void get_debts(String accs, Context context) {
		// An empty account list splits into one empty string, so get_debt is still called, with
		// "".
		String[] splited = accs.split(",");
		Server server = new Server(context);
		String jsonDebt = server.get_debt(splited[0]);
		JSONObject jsonDebtObjData;
		try {
			// Bad JSON or a missing key goes to the catch block, which blanks all three debt
			// values so the previous figures are not shown.
			jsonDebtObjData = new JSONObject(jsonDebt).getJSONObject("data");
			String dateString = jsonDebtObjData.getString("Date");
			String all_debt = jsonDebtObjData.getString("SumAll");
			String fine_debt = jsonDebtObjData.getString("SumFine");
			SharedPreferences prefs = context.getSharedPreferences(
					"global_settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("date_debt", dateString);
			editor.putString("sum_debt", all_debt);
			editor.putString("fine_debt", fine_debt);
			// commit() writes synchronously, so the values are on disk before the method returns.
			editor.commit();
		} catch (Exception e) {
			SharedPreferences prefs = context.getSharedPreferences(
					"global_settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("date_debt", "");
			editor.putString("sum_debt", "");
			editor.putString("fine_debt", "");
			editor.commit();
		}
	}

	static void getMobilePaysFromServer(String payRes, DB db) {
		db.del_table("mobile_pays");
		MobilePaysParser.mobilePaysParser(payRes, db);
	}

	static void getNews(String response, DB db) {
		db.del_table("news");
		NewsParser.parse_json_news(db, response);
	}

	static void getHistoryOsvFromServer(String response, DB db) {

		db.del_table("history_osv");

		HistoryOsvParser.parseOsvHistory(response, db);
	}

	static void set_settings_for_pref(String login, String pass, String email,
			String personal_accs, Context context) {
		// The password is stored in the same preferences file as the account list.
		SharedPreferences prefs = context.getSharedPreferences("global_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(LOGIN_PREF, login);
		editor.putString(PASS_PREF, pass);
		editor.putString(MAIL_PREF, email);
		editor.putString("personalAccounts_pref", personal_accs);
		editor.commit();
	}

	static String parseJsonPersonalAccounts(String response) {
		StringBuffer account_idents = new StringBuffer();
		try {
			JSONArray accountsIdentsArray = new JSONObject(response)
					.getJSONArray("data");
			for (int i = 0; i < accountsIdentsArray.length(); ++i) {
				// get(i).toString() also turns numeric idents into text; a comma goes between
				// items but not after the last one.
				account_idents.append(accountsIdentsArray.get(i).toString());
				if (i != accountsIdentsArray.length() - 1)
					account_idents.append(",");
			}
		} catch (Exception e) {
			// On a failure the idents added so far are still returned, so a bad reply gives "" or
			// a partial list instead of an error.
			e.printStackTrace();
		}
		return account_idents.toString();
	}
	

	/**
	 * parsing apps and fill db with it
	 */
	static void getApps(DB db, String response, String login) {

		// All three tables are emptied before parsing, so a parse that fails midway leaves only
		// the rows AppsParser wrote up to that point.
		db.del_table("applications");
		db.del_table("comments");
		db.del_table("fotos");
		InputSource is;

		try {
			BufferedReader in = new BufferedReader(new StringReader(response));
			is = new InputSource(in);
			AppsParser appsparser = new AppsParser(db, login);
			SAXParserFactory spf;
			SAXParser sp;
			XMLReader xr;
			spf = SAXParserFactory.newInstance();
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			disableExternalEntities(xr);
			xr.setContentHandler(appsparser);
			xr.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getBillsFromServer(DB db, String billRes) {

		// The table is emptied even when BillsPdfParser then fails, in which case it stays empty.
		db.del_table("bills");
		try {
			BillsPdfParser.parseJsonBillsPdf(db, billRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void filldata_counters(String response, DB db, String login) {
		// As in getApps, the table is cleared first and a failed parse leaves it empty or partly
		// filled.
		db.del_table("counters_mytishi");
		InputSource is;
		try {
			BufferedReader in = new BufferedReader(new StringReader(response));
			is = new InputSource(in);
			CountersParser countersparser = new CountersParser(db, login);
			SAXParserFactory spf;
			SAXParser sp;
			XMLReader xr;
			spf = SAXParserFactory.newInstance();
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			disableExternalEntities(xr);
			xr.setContentHandler(countersparser);
			xr.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Webcams
	public static void getWebcamsFromServer(String response, DB db) {

		db.del_table("webcams");

		WebcamsParser.parse_json_webcams(db, response);
	}

	// Additionals
	public static void getAdditionalsFromServer(String response, DB db) {
		String newXML = response.replace(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");

		// AdditionalsParser's constructor also clears this table, so it is empty when parsing
		// begins.
		db.del_table("additionals");

		InputSource is;
		try {
			BufferedReader in = new BufferedReader(new StringReader(newXML));
			is = new InputSource(in);
			AdditionalsParser parser = new AdditionalsParser(db);
			SAXParserFactory spf;
			SAXParser sp;
			XMLReader xr;
			spf = SAXParserFactory.newInstance();
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			disableExternalEntities(xr);
			xr.setContentHandler(parser);
			xr.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
