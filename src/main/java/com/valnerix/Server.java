package com.valnerix;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnerix.utils.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.net.URLEncoder;

/**
 * Client of the management company's server. Each method is one GET to server_site (preference
 * of "global_settings"; the server_site string resource when it is empty) plus the method's path,
 * and returns the reply body, or FAIL ("xxx") when the request fails for any reason. Blocking:
 * call it off the main thread.
 */
public class Server {

	public static final String FAIL = "xxx";

	private static final int TIMEOUT_MS = 30000;

	private final Context context;

	public Server(Context context) {
		this.context = context;
	}

	/** q is "phone=<login>&pwd=<password>". */
	public String getAuthAndData(String q) {
		String[] pairs = q.split("&");
		String[] params = new String[pairs.length * 2];
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			params[2 * i] = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
			params[2 * i + 1] = eq < 0 ? "" : pairs[i].substring(eq + 1);
		}
		return get("MobileAPI/GetAuthAndData.ashx", params);
	}

	public String getAdditionals(String login, String pwd) {
		return get("MobileAPI/GetAdditionalServices.ashx", "phone", login, "pwd", pwd);
	}

	public String getBillsMytishi(String login, String pwd) {
		return get("MobileAPI/GetBills.ashx", "phone", login, "pwd", pwd);
	}

	public String getCountersMytishi(String login, String pwd) {
		return get("MobileAPI/GetMeters.ashx", "phone", login, "pwd", pwd);
	}

	public String getLsList(String login) {
		return get("MobileAPI/GetAccounts.ashx", "phone", login);
	}

	/** "ok" when the account was unlinked. */
	public String deleteAccount(String login, String ident) {
		return get("MobileAPI/DeleteAccountIdent.ashx", "phone", login, "ident", ident);
	}

	/** "ok" when the account was linked. */
	public String addIdentToAccount(String login, String ident) {
		return get("MobileAPI/AddAccountIdent.ashx", "phone", login, "ident", ident);
	}

	/** "1" when readings may be given for the account today. */
	public String CanCountForIdent(String ident) {
		return get("MobileAPI/CanSendMeters.ashx", "ident", ident);
	}

	/** "ok" when the reading was saved. */
	public String addCounterValue(String login, String pwd, String uniqueNum, String value,
			String value2, String value3) {
		return get("MobileAPI/SaveMeterValue.ashx", "phone", login, "pwd", pwd, "meter", uniqueNum,
				"value", value, "value2", value2, "value3", value3);
	}

	public String get_debt(String ident) {
		return get("MobileAPI/GetDebt.ashx", "ident", ident);
	}

	/** Comments of one request. */
	public String get_comm_by_app(String number, String login, String pwd) {
		return get("MobileAPI/GetMessages.ashx", "id", number, "phone", login, "pwd", pwd);
	}

	/** Comments of one request, each with the request's own fields (for a push). */
	public String get_comm_by_number(String id) {
		return get("MobileAPI/GetMessagesByRequest.ashx", "id", id);
	}

	public String sendToMaail(String number) {
		return get("MobileAPI/SendRequestMail.ashx", "id", number);
	}

	/** One request with its comments; isCons "1" lets a consultant read any request. */
	public String get_apps(String login, String pwd, String id, String isCons) {
		return get("MobileAPI/GetRequests.ashx", "phone", login, "pwd", pwd, "id", id, "isCons", isCons);
	}

	/** Marks the request read by the resident; the request runs on a worker thread. */
	public void read_app(String number) {
		getInBackground("MobileAPI/ReadRequest.ashx", "id", number);
	}

	/** Marks the request read by the consultant; the request runs on a worker thread. */
	public void read_app_cons(String number) {
		getInBackground("MobileAPI/ReadRequestCons.ashx", "id", number);
	}

	/** The screens call these from the main thread, where a blocking request is refused. */
	private void getInBackground(final String path, final String... nameValues) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				get(path, nameValues);
			}
		}).start();
	}

	/**
	 * A new request, sent as the order screens' Add_App_SIC sends it (priority 2; spaces dropped
	 * from ident as it drops the '+' they encode to): the new number, or "1"/"2" when refused.
	 */
	public String addRequest(String ident, String name, String text, String type, String phonenum) {
		return get("AddRequest_Android.ashx", "ident", ident.replace(" ", ""), "name", name, "text", text,
				"type", type, "priority", "2", "phonenum", phonenum);
	}

	public String putMetrikPerson(String login, String event) {
		return get("MobileAPI/PutMetric.ashx", "phone", login, "event", event);
	}

	public String getShopItems(String login, String pwd) {
		return get("MobileAPI/GetShopGoods.ashx", "phone", login, "pwd", pwd);
	}

	public String getHouses() {
		return get("MobileAPI/GetHouses.ashx");
	}

	public String getHousesGroup() {
		return get("MobileAPI/GetHouseGroups.ashx");
	}

	/** One of groupId and houseId is set; group "-1" means houses without a group. */
	public String getMonitoring(String login, String groupId, String houseId) {
		return get("MobileAPI/GetMonitoring.ashx", "phone", login, "groupId", groupId, "houseId", houseId);
	}

	public String getMeetings(String login, String pwd) {
		return get("MobileAPI/GetMeetings.ashx", "phone", login, "pwd", pwd);
	}

	public String get_data_news(String login) {
		return get("MobileAPI/GetAnnouncements.ashx", "phone", login);
	}

	/** "1" when the server has more poll groups than count. */
	public String get_need_questions(String count) {
		return get("MobileAPI/NeedQuestions.ashx", "count", count);
	}

	public String get_data_questions_answers(String guid) {
		return get("MobileAPI/GetQuestions.ashx", "guid", guid);
	}

	/** answersCsv is "questionId:answerId" pairs joined by ","; "ok" when saved. */
	public String sendPollAnswers(String login, String groupId, String answersCsv) {
		return get("MobileAPI/SaveQuestionAnswers.ashx", "phone", login, "groupId", groupId,
				"answers", answersCsv);
	}

	/** "ok" when the message was received. */
	public String sendTechMessage(String login, String text) {
		return get("MobileAPI/SendTechMessage.ashx", "phone", login, "text", text);
	}

	private String site() {
		if (context == null)
			return "";
		SharedPreferences prefs = context.getSharedPreferences("global_settings", Context.MODE_PRIVATE);
		String site = prefs.getString("server_site", "");
		if (site == null || site.isEmpty())
			site = context.getString(R.string.server_site);
		return site;
	}

	/** GET site + path with the name/value pairs URL-encoded as its query. */
	private String get(String path, String... nameValues) {
		DefaultHttpClient client = null;
		try {
			StringBuilder url = new StringBuilder(site()).append(path);
			for (int i = 0; i + 1 < nameValues.length; i += 2) {
				String value = nameValues[i + 1] == null ? "" : nameValues[i + 1];
				url.append(i == 0 ? '?' : '&').append(nameValues[i]).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
			HttpResponse response = client.execute(new HttpGet(url.toString()));
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? body : FAIL;
		} catch (Exception e) {
			Logger.errorLog(Server.class, e.getMessage());
			return FAIL;
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}
}
