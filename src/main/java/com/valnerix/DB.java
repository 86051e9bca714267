/*
 * Keeps the data the app fetches from its server in local SQLite tables, and gives screens add,
 * read, update and delete methods over them. Each public method first goes through ready(), which
 * calls open() lazily, so callers never need to open the database themselves. When no database can
 * be had, reads return an empty cursor with no columns and writes do nothing. Add methods pass
 * every string through nz, so a null argument is stored as "" rather than NULL. Four adds (menu
 * visibility, comments, news, poll groups) replace rows on a key clash; the rest do plain inserts,
 * so adding the same item twice stores two rows.
 */
package com.valnerix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite store. Every screen makes its own DB, but all instances share one
 * SQLiteOpenHelper per application, so they use one connection and see each other's writes.
 * The constructor only keeps the Context: MainFragment builds an instance with a null Context as
 * a field initialiser. Such an instance opens the shared database if another instance has already
 * opened it, and otherwise reads as empty and writes nothing.
 * New values always go in as parameters; table names come from the callers' constants.
 */
public class DB {

	/** Column of counters_mytishi with the name the user gave a meter. */
	public static final String COL_CUSTOM_NAME = "custom_name";

	/**
	 * Raising DB_VERSION makes Helper.onUpgrade drop every table in TABLES and rebuild from
	 * CREATE, which loses all stored rows; a new column needs both its CREATE text and a version
	 * bump.
	 */
	private static final String DB_NAME = "valnerix.db";
	private static final int DB_VERSION = 1;

	/**
	 * Must name every table that CREATE makes: a table left out would survive onUpgrade, and its
	 * CREATE TABLE, which has no IF NOT EXISTS, would then fail because the table already exists.
	 */
	private static final String[] TABLES = {
			"menu_visibility", "additionals", "table_ls", "insurance_ls", "applications",
			"comments", "fotos", "type_apps", "news", "group_questions", "questions", "answers",
			"counters_mytishi", "bills", "webcams", "mobile_pays", "saldo", "history_osv",
			"meetings", "meeting_results", "houses" };

	/**
	 * Run in this order by onCreate. Most columns are TEXT even for sums and flags, so flags
	 * compare as strings; getCountNewsNotReaded, for example, tests isRead against the text
	 * 'true'. questions and answers have no key, so the same _id inserted twice gives two rows.
	 */
	private static final String[] CREATE = {
			"CREATE TABLE menu_visibility (_id INTEGER PRIMARY KEY, menu_name TEXT, menu_is_visible TEXT)",
			"CREATE TABLE additionals (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_additional TEXT, name TEXT,"
					+ " adress TEXT, text TEXT, url TEXT, phone TEXT, type TEXT, is_group TEXT, canbeordered TEXT,"
					+ " id_account TEXT, id_requesttype TEXT, showinadblock TEXT, shopID TEXT, shopName TEXT)",
			"CREATE TABLE table_ls (_id INTEGER PRIMARY KEY AUTOINCREMENT, ident TEXT, adress TEXT, debt TEXT,"
					+ " fine TEXT, start_count_day TEXT, end_count_day TEXT, can_count_ident TEXT, date TEXT,"
					+ " insurance_sum TEXT, house_id INTEGER, INN TEXT, is_pay TEXT)",
			"CREATE TABLE insurance_ls (_id INTEGER PRIMARY KEY AUTOINCREMENT, ident TEXT, date_beg TEXT,"
					+ " date_end TEXT, sum TEXT, shop_code TEXT)",
			"CREATE TABLE applications (_id INTEGER PRIMARY KEY AUTOINCREMENT, number INTEGER, text TEXT,"
					+ " owner TEXT, close INTEGER, isRead INTEGER, isAnswered INTEGER, author TEXT, id_author TEXT,"
					+ " tema TEXT, date TEXT, adress TEXT, flat TEXT, phone TEXT, type TEXT, isReadCons INTEGER,"
					+ " is_pay INTEGER, paid_sum TEXT, paid_service_text TEXT, mark INTEGER, performer TEXT,"
					+ " ServerStatus TEXT, uniq_num TEXT)",
			"CREATE TABLE comments (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_com INTEGER UNIQUE, id_request INTEGER,"
					+ " text TEXT, added TEXT, id_author TEXT, author TEXT, id_account TEXT, isHidden TEXT, id_file TEXT)",
			"CREATE TABLE fotos (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_file INTEGER, id_request INTEGER,"
					+ " name TEXT, date TEXT)",
			"CREATE TABLE type_apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_type TEXT, name TEXT)",
			// news and group_questions: _id is the server's id; a replaced row goes last, so a
			// full reply leaves the rows in the server's order
			"CREATE TABLE news (_id INTEGER UNIQUE, name TEXT, date TEXT,"
					+ " text TEXT, isRead TEXT, col_questions TEXT, id_additional TEXT)",
			"CREATE TABLE group_questions (_id INTEGER UNIQUE, name TEXT,"
					+ " isAnswered TEXT, isRead TEXT, col_questions INTEGER, col_answered INTEGER)",
			"CREATE TABLE questions (_id INTEGER, id_group INTEGER,"
					+ " question TEXT, is_answered TEXT, id_answer TEXT)",
			"CREATE TABLE answers (_id INTEGER, id_question INTEGER,"
					+ " answer TEXT)",
			"CREATE TABLE counters_mytishi (_id INTEGER PRIMARY KEY AUTOINCREMENT, ident TEXT, count_ed_izm TEXT,"
					+ " count_name TEXT, uniq_num TEXT, type_id INTEGER, count_factory TEXT, date TEXT, value TEXT,"
					+ " value2 TEXT, value3 TEXT, is_sent TEXT, send_error TEXT, text TEXT, tariff_number TEXT,"
					+ " last_checkup_day TEXT, recheck_interval TEXT, auto_value_getting_only TEXT,"
					+ " NumberOfDecimalPlaces TEXT, " + COL_CUSTOM_NAME + " TEXT)",
			"CREATE TABLE bills (_id INTEGER PRIMARY KEY AUTOINCREMENT, ident TEXT, link TEXT,"
					+ " count_num_month INTEGER, count_year INTEGER, saldo_end TEXT)",
			"CREATE TABLE webcams (_id INTEGER PRIMARY KEY AUTOINCREMENT, adress TEXT, url TEXT)",
			"CREATE TABLE mobile_pays (_id INTEGER PRIMARY KEY AUTOINCREMENT, ident TEXT, date TEXT, status TEXT,"
					+ " pay_sum TEXT)",
			"CREATE TABLE saldo (_id INTEGER PRIMARY KEY AUTOINCREMENT, ident TEXT, service TEXT,"
					+ " num_month INTEGER, year INTEGER, sum_start TEXT, sum_accrued TEXT, sum_pay TEXT, sum_end TEXT)",
			"CREATE TABLE history_osv (_id INTEGER PRIMARY KEY AUTOINCREMENT, ident TEXT, date TEXT, period TEXT,"
					+ " pay_sum TEXT)",
			"CREATE TABLE meetings (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_meeting INTEGER, date_start TEXT,"
					+ " date_end TEXT, date_real_part TEXT, house_address TEXT, author TEXT, form TEXT, comment TEXT,"
					+ " area_residential TEXT, area_nonresidential TEXT, is_complete TEXT, title TEXT, type TEXT,"
					+ " date_registration_real_part TEXT, date_end_receipt_solutions TEXT, real_part_place TEXT,"
					+ " place_for_viewing_documents TEXT, place_of_receipt_solutions TEXT)",
			"CREATE TABLE meeting_results (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_meeting INTEGER, title TEXT,"
					+ " all_decision TEXT, user_voice TEXT, participants TEXT, voices_for TEXT, voices_against TEXT,"
					+ " voices_abstained TEXT, voices_for_percent TEXT, voices_against_percent TEXT,"
					+ " voices_abstained_percent TEXT)",
			"CREATE TABLE houses (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_house TEXT, adress TEXT)" };

	/**
	 * One helper for all instances, swapped only under the DB.class lock in open(); helperContext
	 * records the Context that built it, so open() can tell when a different one arrives.
	 */
	private static Helper helper;
	private static Context helperContext;

	/**
	 * May be null; such an instance can only use a helper some other instance has built.
	 */
	private final Context context;
	/**
	 * This instance's handle, taken from the shared helper; it stays null until open() finds a
	 * helper.
	 */
	private SQLiteDatabase db;

	public DB(Context context) {
		this.context = context;
	}

	/**
	 * Opens the shared database. Calling it again does nothing. With a null Context it takes the
	 * database another instance has opened, if any.
	 */
	public void open() {
		// Fast path outside the lock: an open handle is reused, and a handle that has since been
		// closed makes it fetch a new one.
		if (db != null && db.isOpen())
			return;
		// Locking on the class serialises helper creation across all instances and threads, so two
		// screens opening at the same moment do not each build a helper.
		synchronized (DB.class) {
			if (context != null) {
				// The static helper keeps the application Context rather than a screen's; the
				// given Context is the fallback when getApplicationContext returns null.
				Context app = context.getApplicationContext();
				if (app == null)
					app = context;
				// An identity test: the helper is rebuilt only when none exists or a different
				// application Context arrives, and is otherwise reused as is.
				if (helper == null || helperContext != app) {
					helper = new Helper(app);
					helperContext = app;
				}
			}
			// With a null Context and no helper yet, db stays null and ready() reports false; an
			// exception from getWritableDatabase is not caught here and reaches whichever public
			// method triggered open().
			if (helper != null)
				db = helper.getWritableDatabase();
		}
	}

	/**
	 * Called by every read and write, which is why no caller has to open the database first.
	 */
	private boolean ready() {
		open();
		return db != null;
	}

	/**
	 * The fallback cursor has zero columns: getCount is 0 and moveToFirst is false, but
	 * getColumnIndexOrThrow would throw, so callers must check for rows before reading columns. A
	 * null where and a null columns list select every row and column. A null or empty orderBy both
	 * mean no ORDER BY.
	 */
	private Cursor query(String table, String where, String[] args, String orderBy) {
		if (!ready())
			return new MatrixCursor(new String[0]);
		return db.query(table, null, where, args, null, null,
				orderBy == null || orderBy.isEmpty() ? null : orderBy);
	}

	/**
	 * The row id or -1 from db.insert is discarded, so a failed insert goes unnoticed.
	 */
	private void insert(String table, ContentValues cv) {
		if (ready())
			db.insert(table, null, cv);
	}

	/**
	 * CONFLICT_REPLACE deletes the row holding the clashing unique or primary key value, then
	 * inserts the new one. For example, addCom twice with id_com 7 leaves one row with the second
	 * call's values and a new _id.
	 */
	private void replace(String table, ContentValues cv) {
		if (ready())
			db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Keeps bind arguments non-null, since binding a null selection argument throws; getDataByPole
	 * with a null value therefore matches rows whose column is "".
	 */
	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** Deletes all rows of the table. */
	public void del_table(String table) {
		// Removes rows only; the table and its schema stay.
		if (ready())
			db.delete(table, null, null);
	}

	/** Deletes the rows of the table whose column equals the value. */
	public void delByPole(String table, String col, String value) {
		// col goes into the SQL text and must be a real column name; only value is bound.
		if (ready())
			db.delete(table, col + " = ?", new String[] { nz(value) });
	}

	/** Sets col to value in the rows of the table whose keyCol equals keyValue. */
	public void updateByPole(String table, String col, String value, String keyCol, String keyValue) {
		// Built before ready() is checked; with no database nothing is written. A null value
		// stores "", not NULL.
		ContentValues cv = new ContentValues();
		cv.put(col, nz(value));
		if (ready())
			db.update(table, cv, keyCol + " = ?", new String[] { nz(keyValue) });
	}

	public Cursor getDataFromTable(String table) {
		return query(table, null, null, null);
	}

	public Cursor getDataFromTable(String table, String orderBy) {
		return query(table, null, null, orderBy);
	}

	/**
	 * Only rows whose column exactly equals value (null value meaning "") are returned.
	 */
	public Cursor getDataByPole(String table, String col, String value, String orderBy) {
		return query(table, col + " = ?", new String[] { nz(value) }, orderBy);
	}

	/**
	 * Both columns must match; nulls become "" as elsewhere.
	 */
	public Cursor getDataByTwoPoles(String table, String col1, String col2, String value1, String value2) {
		return query(table, col1 + " = ? AND " + col2 + " = ?", new String[] { nz(value1), nz(value2) }, null);
	}

	/**
	 * Rows of the table whose owner column equals owner; an empty owner means all rows. An empty
	 * orderBy keeps the table's order.
	 */
	public Cursor getDataOwner(String table, String owner, String orderBy) {
		// A null owner also returns every row.
		if (owner == null || owner.isEmpty())
			return query(table, null, null, orderBy);
		// No nz here, because owner is known to be non-empty at this point.
		return query(table, "owner = ?", new String[] { owner }, orderBy);
	}

	/** True when no application with this number is stored yet (the caller then adds it). */
	public boolean isAppMissing(String idRequest) {
		// number is an INTEGER column and the argument is text; SQLite applies the column's
		// numeric affinity to the argument, so "15" matches a stored 15. With no database the
		// empty cursor gives count 0, so the method reports the application as missing.
		Cursor c = query("applications", "number = ?", new String[] { nz(idRequest) }, null);
		boolean none = c.getCount() == 0;
		c.close();
		return none;
	}

	/** Number of news rows whose isRead is not "true". */
	public int getCountNewsNotReaded() {
		// NULL and "" both count as unread. For rows with isRead "true", "false" and "", the count
		// is 2.
		Cursor c = query("news", "isRead IS NULL OR isRead <> 'true'", null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public void deleteLs(String ident) {
		// Every table_ls row with this ident goes, duplicates included.
		delByPole("table_ls", "ident", ident);
	}

	public void addMenuVisibility(int id, String name, String isVisible) {
		ContentValues cv = new ContentValues();
		// _id is the INTEGER PRIMARY KEY, so a second call with the same id replaces that menu
		// entry.
		cv.put("_id", id);
		cv.put("menu_name", nz(name));
		cv.put("menu_is_visible", nz(isVisible));
		replace("menu_visibility", cv);
	}

	/**
	 * Several parameters map to columns of other names: descr to text, logo to url, groupName to
	 * type, idPerson to id_account and idRequest to id_requesttype.
	 */
	public void addAdditional(String id, String name, String address, String descr, String logo,
			String phone, String groupName, String isGroup, String canBeOrder, String idPerson,
			String idRequest, String showinadblock, String shopID, String shopName) {
		ContentValues cv = new ContentValues();
		cv.put("id_additional", nz(id));
		cv.put("name", nz(name));
		cv.put("adress", nz(address));
		cv.put("text", nz(descr));
		cv.put("url", nz(logo));
		cv.put("phone", nz(phone));
		cv.put("type", nz(groupName));
		cv.put("is_group", nz(isGroup));
		cv.put("canbeordered", nz(canBeOrder));
		cv.put("id_account", nz(idPerson));
		cv.put("id_requesttype", nz(idRequest));
		cv.put("showinadblock", nz(showinadblock));
		cv.put("shopID", nz(shopID));
		cv.put("shopName", nz(shopName));
		insert("additionals", cv);
	}

	/** DontShowInsurance is what MainFragment reads back as is_pay. */
	public void addPersonalAcc(String ident, String address, String sum, String sumFine,
			String metersStartDay, String metersEndDay, String metersAccessFlag, String debtActualDate,
			String insuranceSum, int houseId, String inn, String dontShowInsurance) {
		ContentValues cv = new ContentValues();
		cv.put("ident", nz(ident));
		cv.put("adress", nz(address));
		cv.put("debt", nz(sum));
		cv.put("fine", nz(sumFine));
		cv.put("start_count_day", nz(metersStartDay));
		cv.put("end_count_day", nz(metersEndDay));
		cv.put("can_count_ident", nz(metersAccessFlag));
		cv.put("date", nz(debtActualDate));
		cv.put("insurance_sum", nz(insuranceSum));
		// houseId goes in as a number into the INTEGER house_id column; every other value is text.
		cv.put("house_id", houseId);
		cv.put("INN", nz(inn));
		cv.put("is_pay", nz(dontShowInsurance));
		insert("table_ls", cv);
	}

	public void addIsuranceAcc(String ident, String dateBeg, String dateEnd, String sum, String shopCode) {
		ContentValues cv = new ContentValues();
		cv.put("ident", nz(ident));
		cv.put("date_beg", nz(dateBeg));
		cv.put("date_end", nz(dateEnd));
		cv.put("sum", nz(sum));
		cv.put("shop_code", nz(shopCode));
		insert("insurance_ls", cv);
	}

	/**
	 * Argument order as the callers pass it: number, text, owner, close, isRead, isAnswered,
	 * author, id_author, tema, date, adress, flat, phone, type, isReadCons, is_pay, paid_sum,
	 * paid_service_text, mark (0 = not rated), performer, ServerStatus, uniq_num (the number shown
	 * to the user). Mapping of the positions no caller names (4-8, 15, 19, 20) is this class's
	 * choice.
	 */
	public void addApp(String number, String text, String owner, int close, int isRead, int isAnswered,
			String author, String idAuthor, String tema, String date, String adress, String flat,
			String phone, String type, int isReadCons, int isPay, String paidSum, String paidServiceText,
			int mark, String performer, String serverStatus, String uniqNum) {
		ContentValues cv = new ContentValues();
		// number arrives as text, and the INTEGER column stores it as an integer when it reads as
		// one; the int flags go in unchanged.
		cv.put("number", nz(number));
		cv.put("text", nz(text));
		cv.put("owner", nz(owner));
		cv.put("close", close);
		cv.put("isRead", isRead);
		cv.put("isAnswered", isAnswered);
		cv.put("author", nz(author));
		cv.put("id_author", nz(idAuthor));
		cv.put("tema", nz(tema));
		cv.put("date", nz(date));
		cv.put("adress", nz(adress));
		cv.put("flat", nz(flat));
		cv.put("phone", nz(phone));
		cv.put("type", nz(type));
		cv.put("isReadCons", isReadCons);
		cv.put("is_pay", isPay);
		cv.put("paid_sum", nz(paidSum));
		cv.put("paid_service_text", nz(paidServiceText));
		cv.put("mark", mark);
		cv.put("performer", nz(performer));
		cv.put("ServerStatus", nz(serverStatus));
		cv.put("uniq_num", nz(uniqNum));
		insert("applications", cv);
	}

	/** A comment with an id already stored replaces that row. */
	public void addCom(int id, int idRequest, String text, String added, String idAuthor, String name,
			String idAccount, String isHidden, String idFile) {
		ContentValues cv = new ContentValues();
		// id_com is UNIQUE, so it is the key that replace() clashes on.
		cv.put("id_com", id);
		cv.put("id_request", idRequest);
		cv.put("text", nz(text));
		cv.put("added", nz(added));
		cv.put("id_author", nz(idAuthor));
		cv.put("author", nz(name));
		cv.put("id_account", nz(idAccount));
		cv.put("isHidden", nz(isHidden));
		cv.put("id_file", nz(idFile));
		replace("comments", cv);
	}

	/**
	 * A plain insert: the same file added twice gives two rows.
	 */
	public void addFoto(int idFile, int idRequest, String name, String date) {
		ContentValues cv = new ContentValues();
		cv.put("id_file", idFile);
		cv.put("id_request", idRequest);
		cv.put("name", nz(name));
		cv.put("date", nz(date));
		insert("fotos", cv);
	}

	public void addAppType(String id, String name) {
		ContentValues cv = new ContentValues();
		cv.put("id_type", nz(id));
		cv.put("name", nz(name));
		insert("type_apps", cv);
	}

	/**
	 * Arguments come in as address then id, the reverse of the column order.
	 */
	public void addHouse(String address, String id) {
		ContentValues cv = new ContentValues();
		cv.put("id_house", nz(id));
		cv.put("adress", nz(address));
		insert("houses", cv);
	}

	public void addMeeting(int id, String dateStart, String dateEnd, String dateRealPart,
			String houseAddress, String author, String form, String comment, String areaResidential,
			String areaNonresidential, String isComplete, String meetingTitle, String type,
			String dateRegistrationRealPart, String dateEndReceiptSolutions, String realPartPlace,
			String placeForViewingDocuments, String placeOfReceiptSolutions) {
		ContentValues cv = new ContentValues();
		// id_meeting is what meeting_results rows share with their meeting.
		cv.put("id_meeting", id);
		cv.put("date_start", nz(dateStart));
		cv.put("date_end", nz(dateEnd));
		cv.put("date_real_part", nz(dateRealPart));
		cv.put("house_address", nz(houseAddress));
		cv.put("author", nz(author));
		cv.put("form", nz(form));
		cv.put("comment", nz(comment));
		cv.put("area_residential", nz(areaResidential));
		cv.put("area_nonresidential", nz(areaNonresidential));
		cv.put("is_complete", nz(isComplete));
		cv.put("title", nz(meetingTitle));
		cv.put("type", nz(type));
		cv.put("date_registration_real_part", nz(dateRegistrationRealPart));
		cv.put("date_end_receipt_solutions", nz(dateEndReceiptSolutions));
		cv.put("real_part_place", nz(realPartPlace));
		cv.put("place_for_viewing_documents", nz(placeForViewingDocuments));
		cv.put("place_of_receipt_solutions", nz(placeOfReceiptSolutions));
		insert("meetings", cv);
	}

	public void addMeetingResult(int idMeeting, String title, String allDecision, String userVoice,
			String participants, String voicesFor, String voicesAgainst, String voicesAbstained,
			String voicesForPercent, String voicesAgainstPercent, String voicesAbstainedPercent) {
		ContentValues cv = new ContentValues();
		cv.put("id_meeting", idMeeting);
		cv.put("title", nz(title));
		cv.put("all_decision", nz(allDecision));
		cv.put("user_voice", nz(userVoice));
		cv.put("participants", nz(participants));
		cv.put("voices_for", nz(voicesFor));
		cv.put("voices_against", nz(voicesAgainst));
		cv.put("voices_abstained", nz(voicesAbstained));
		cv.put("voices_for_percent", nz(voicesForPercent));
		cv.put("voices_against_percent", nz(voicesAgainstPercent));
		cv.put("voices_abstained_percent", nz(voicesAbstainedPercent));
		insert("meeting_results", cv);
	}

	/** A news item with an id already stored replaces that row. isRead is "true" or "false". */
	public void addNews(int id, String name, String date, String text, String isRead,
			String questionGroupId, String idAdditional) {
		ContentValues cv = new ContentValues();
		// The server's id is written as _id, which is UNIQUE and so drives the replace.
		cv.put("_id", id);
		cv.put("name", nz(name));
		cv.put("date", nz(date));
		cv.put("text", nz(text));
		cv.put("isRead", nz(isRead));
		// The question group id is stored in the col_questions column.
		cv.put("col_questions", nz(questionGroupId));
		cv.put("id_additional", nz(idAdditional));
		replace("news", cv);
	}

	/** A group with an id already stored replaces that row. */
	public void addGroupQuestion(int id, String name, String isAnswered, String isRead,
			int colQuestions, int colAnswered) {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("name", nz(name));
		cv.put("isAnswered", nz(isAnswered));
		cv.put("isRead", nz(isRead));
		// Here col_questions is an INTEGER count, unlike the TEXT column of the same name in news.
		cv.put("col_questions", colQuestions);
		cv.put("col_answered", colAnswered);
		replace("group_questions", cv);
	}

	public void addQuestion(int id, int idGroup, String question, String isAnswered, String idAnswer) {
		ContentValues cv = new ContentValues();
		// The table has no key, so repeated calls with one id add more rows.
		cv.put("_id", id);
		cv.put("id_group", idGroup);
		cv.put("question", nz(question));
		cv.put("is_answered", nz(isAnswered));
		cv.put("id_answer", nz(idAnswer));
		insert("questions", cv);
	}

	public void addAnswer(int id, int idQuestion, String answer) {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("id_question", idQuestion);
		cv.put("answer", nz(answer));
		insert("answers", cv);
	}

	/** One row per reading. */
	public void addCounter(String ident, String units, String name, String uniqNum, int typeId,
			String factoryNum, String date, String value, String value2, String value3, String isSent,
			String sendError, String errorText, String tariffNumber, String lastCheckupDay,
			String recheckInterval, String autoValueGettingOnly, String numberOfDecimalPlaces,
			String customName) {
		// Columns differ from the parameter names: units go to count_ed_izm, factoryNum to
		// count_factory and errorText to text.
		ContentValues cv = new ContentValues();
		cv.put("ident", nz(ident));
		cv.put("count_ed_izm", nz(units));
		cv.put("count_name", nz(name));
		cv.put("uniq_num", nz(uniqNum));
		cv.put("type_id", typeId);
		cv.put("count_factory", nz(factoryNum));
		cv.put("date", nz(date));
		cv.put("value", nz(value));
		cv.put("value2", nz(value2));
		cv.put("value3", nz(value3));
		cv.put("is_sent", nz(isSent));
		cv.put("send_error", nz(sendError));
		cv.put("text", nz(errorText));
		cv.put("tariff_number", nz(tariffNumber));
		cv.put("last_checkup_day", nz(lastCheckupDay));
		cv.put("recheck_interval", nz(recheckInterval));
		cv.put("auto_value_getting_only", nz(autoValueGettingOnly));
		cv.put("NumberOfDecimalPlaces", nz(numberOfDecimalPlaces));
		cv.put(COL_CUSTOM_NAME, nz(customName));
		insert("counters_mytishi", cv);
	}

	public void addBill(String ident, String link, int month, int year, String sum) {
		ContentValues cv = new ContentValues();
		cv.put("ident", nz(ident));
		cv.put("link", nz(link));
		// Month and year are stored as INTEGER, so they sort numerically.
		cv.put("count_num_month", month);
		cv.put("count_year", year);
		cv.put("saldo_end", nz(sum));
		insert("bills", cv);
	}

	public void addWebcam(String address, String url) {
		ContentValues cv = new ContentValues();
		cv.put("adress", nz(address));
		cv.put("url", nz(url));
		insert("webcams", cv);
	}

	public void addMobilePay(String ident, String date, String status, String sum) {
		ContentValues cv = new ContentValues();
		cv.put("ident", nz(ident));
		cv.put("date", nz(date));
		cv.put("status", nz(status));
		cv.put("pay_sum", nz(sum));
		insert("mobile_pays", cv);
	}

	public void addHistoryOsv(String ident, String date, String period, String sum) {
		ContentValues cv = new ContentValues();
		cv.put("ident", nz(ident));
		cv.put("date", nz(date));
		cv.put("period", nz(period));
		cv.put("pay_sum", nz(sum));
		insert("history_osv", cv);
	}

	public void addSaldo(String ident, String service, int month, int year, String sumStart,
			String sumAccrued, String sumPay, String sumEnd) {
		ContentValues cv = new ContentValues();
		cv.put("ident", nz(ident));
		cv.put("service", nz(service));
		cv.put("num_month", month);
		cv.put("year", year);
		cv.put("sum_start", nz(sumStart));
		cv.put("sum_accrued", nz(sumAccrued));
		cv.put("sum_pay", nz(sumPay));
		cv.put("sum_end", nz(sumEnd));
		insert("saldo", cv);
	}

	/**
	 * Creates the schema on first open and rebuilds it on a version change; only open() constructs
	 * it.
	 */
	private static class Helper extends SQLiteOpenHelper {

		Helper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Called only when the file has no schema yet; the statements run in CREATE order.
			for (String sql : CREATE)
				db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// IF EXISTS lets the drop run even for tables an older file lacks; onCreate then
			// builds them all again empty.
			for (String table : TABLES)
				db.execSQL("DROP TABLE IF EXISTS " + table);
			onCreate(db);
		}
	}
}
