package stub;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory state of the stand-in server, read from seed.json with Gson. Tests may read and
 * change every field; lock on the State object while doing so (the handlers do). Relative seed
 * dates (daysAgo, monthsAgo) are turned into dates at load time, so replies always contain a
 * reading of the current month, today's requests and so on.
 */
public class State {

	public static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

	public Company company;
	public List<MenuItem> menu = new ArrayList<>();
	public List<User> users = new ArrayList<>();
	public List<HouseGroup> houseGroups = new ArrayList<>();
	public List<House> houses = new ArrayList<>();
	public List<Account> accounts = new ArrayList<>();
	public List<Insurance> insurance = new ArrayList<>();
	public List<RequestType> requestTypes = new ArrayList<>();
	public List<Request> requests = new ArrayList<>();
	public List<Meter> meters = new ArrayList<>();
	public List<Bill> bills = new ArrayList<>();
	public List<Payment> payments = new ArrayList<>();
	public List<MobilePay> mobilePays = new ArrayList<>();
	public List<Osv> osv = new ArrayList<>();
	public List<News> news = new ArrayList<>();
	public List<Poll> polls = new ArrayList<>();
	public List<PollAnswer> pollAnswers = new ArrayList<>();
	public List<Webcam> webcams = new ArrayList<>();
	public List<ServiceGroup> additionalGroups = new ArrayList<>();
	public List<Goods> goods = new ArrayList<>();
	public List<Meeting> meetings = new ArrayList<>();

	/** What the app sent that has no other trace: "phone event" of putMetrikPerson. */
	public List<String> metrics = new ArrayList<>();
	/** Request ids passed to sendToMaail. */
	public List<Integer> mails = new ArrayList<>();
	/** Messages to support. */
	public List<TechMessage> techMessages = new ArrayList<>();
	/** Bodies posted to AddPersonalData, as received. */
	public List<String> personalDataPosts = new ArrayList<>();

	/** The day relative seed dates were computed from. */
	public transient LocalDate today;

	public static class Company {
		public String name, phone, email, hexColor, showAds, adType, adId, servicePercent;
	}

	public static class MenuItem {
		public String id, name, visible;
	}

	public static class User {
		public String phone, password, fio, email, isCons, idAccount;
		public List<String> accounts = new ArrayList<>();
	}

	public static class HouseGroup {
		public String id, name;
	}

	public static class House {
		public String id, address, groupId;
	}

	public static class Account {
		public String ident, houseId, flat, sum, fine, inn, metersStartDay, metersEndDay, metersAccess,
				insuranceSum, dontShowInsurance;
	}

	public static class Insurance {
		public String ident, sum, shopCode;
	}

	public static class RequestType {
		public String id, name;
	}

	public static class Request {
		public int id;
		public String ident, phone, type, title, text, status, performer;
		public int daysAgo;
		/** "dd.MM.yyyy HH:mm:ss". */
		public String added;
		public boolean closed, readByUser, readByCons;
		/** 0 = not rated, else 1-5. */
		public int mark;
		public String isPaid = "0", paidSum = "", paidServiceText = "", priority = "", consultantId = "";
		public List<Comment> comments = new ArrayList<>();
		public List<RequestFile> files = new ArrayList<>();
	}

	public static class Comment {
		public int id;
		public String authorName, authorId, accountId, text, fileId = "", isHidden = "0";
		public int daysAgo;
		public String added;
	}

	public static class RequestFile {
		public int id, daysAgo;
		public String name, added;
	}

	public static class Meter {
		public String ident, uniqueNum, name, units, factoryNum, tariffNumber, lastCheckup, recheckInterval,
				autoValueGettingOnly, decimals, customName;
		public int typeId;
		public List<Reading> readings = new ArrayList<>();
	}

	public static class Reading {
		public int monthsAgo;
		/** "dd.MM.yyyy". */
		public String date;
		public String value, value2 = "", value3 = "";
	}

	public static class Bill {
		public int id, monthsAgo, month, year;
		public String ident, sum;
		/** "pdf" or "png". */
		public String kind;
	}

	public static class Payment {
		public String ident, sum, date;
		public int daysAgo;
	}

	public static class MobilePay {
		public String ident, sum, status, date;
		public int daysAgo;
	}

	public static class Osv {
		public String ident, service, start, accrued, paid;
		public int monthsAgo, month, year;
	}

	public static class News {
		public int id, daysAgo;
		public String title, text, questionGroupId, additionalServiceId, date;
		public List<String> readBy = new ArrayList<>();
	}

	public static class Poll {
		public int id;
		public String name;
		public List<String> readBy = new ArrayList<>();
		public List<Question> questions = new ArrayList<>();
	}

	public static class Question {
		public int id;
		public String text;
		public List<Answer> answers = new ArrayList<>();
	}

	public static class Answer {
		public int id;
		public String text;
	}

	public static class PollAnswer {
		public String phone;
		public int questionId, answerId;
	}

	public static class Webcam {
		public String houseId, address, url;
	}

	public static class ServiceGroup {
		public String name;
		public List<Service> services = new ArrayList<>();
	}

	public static class Service {
		public String id, name, address, description, logo, phone, canBeOrdered, idAccount, idRequestType,
				showInAdBlock, shopID, shopName;
	}

	public static class Goods {
		public String id, name, units, picfile, price, rest, weight;
		public List<String> categories = new ArrayList<>();
	}

	public static class Meeting {
		public int id, startDaysAgo, realPartDaysAgo, registrationDaysAgo, endDaysAgo, resultsDaysAgo;
		public String houseId, title, author, form, type, comment, realPartPlace, placeForViewingDocuments,
				placeOfReceiptSolutions, areaResidential, areaNonresidential, voitingArea, complateArea,
				totalAccounts, complateAccounts;
		public String dateStart, dateRealPart, dateRegistration, dateEnd, dateResults;
		public boolean isComplete;
		public List<MeetingQuestion> questions = new ArrayList<>();
	}

	public static class MeetingQuestion {
		public String title;
		public int against, abstained;
		@com.google.gson.annotations.SerializedName("for")
		public int votesFor;
		/** phone → "За" / "Против" / "Воздержался". */
		public Map<String, String> votes = new HashMap<>();
	}

	public static class TechMessage {
		public String phone, text;

		public TechMessage(String phone, String text) {
			this.phone = phone;
			this.text = text;
		}
	}

	/** Reads the seed and resolves its relative dates against today and $SERVER/ against url. */
	public static State load(Path seed, LocalDate today, String url) throws IOException {
		State state;
		try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			state = new Gson().fromJson(in, State.class);
		}
		state.resolve(today, url);
		return state;
	}

	private void resolve(LocalDate today, String url) {
		this.today = today;
		for (Request r : requests) {
			r.added = TIME.format(today.minusDays(r.daysAgo).atTime(9, 30));
			for (Comment c : r.comments)
				c.added = TIME.format(today.minusDays(c.daysAgo).atTime(10, c.id % 60));
			for (RequestFile f : r.files)
				f.added = TIME.format(today.minusDays(f.daysAgo).atTime(10, 0));
		}
		for (Meter m : meters)
			for (Reading r : m.readings)
				r.date = DAY.format(r.monthsAgo == 0 ? today : today.minusMonths(r.monthsAgo).withDayOfMonth(20));
		for (Bill b : bills) {
			LocalDate d = today.minusMonths(b.monthsAgo);
			b.month = d.getMonthValue();
			b.year = d.getYear();
		}
		for (Osv o : osv) {
			LocalDate d = today.minusMonths(o.monthsAgo);
			o.month = d.getMonthValue();
			o.year = d.getYear();
		}
		for (Payment p : payments)
			p.date = DAY.format(today.minusDays(p.daysAgo));
		for (MobilePay p : mobilePays)
			p.date = DAY.format(today.minusDays(p.daysAgo));
		for (News n : news)
			n.date = DAY.format(today.minusDays(n.daysAgo));
		for (Meeting m : meetings) {
			m.dateStart = DAY.format(today.minusDays(m.startDaysAgo));
			m.dateRealPart = DAY.format(today.minusDays(m.realPartDaysAgo));
			m.dateRegistration = DAY.format(today.minusDays(m.registrationDaysAgo));
			m.dateEnd = DAY.format(today.minusDays(m.endDaysAgo));
			m.dateResults = DAY.format(today.minusDays(m.resultsDaysAgo));
		}
		for (Webcam w : webcams)
			w.url = w.url.replace("$SERVER/", url);
		for (ServiceGroup g : additionalGroups)
			for (Service s : g.services)
				s.logo = s.logo.replace("$SERVER/", url);
		for (Goods g : goods)
			g.picfile = g.picfile.replace("$SERVER/", url);
	}

	// ---- lookups used by the handlers ----

	public User user(String phone) {
		for (User u : users)
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	/** The user when phone and password match, else null. */
	public User signIn(String phone, String password) {
		User u = user(phone);
		return u != null && u.password.equals(password) ? u : null;
	}

	public Account account(String ident) {
		for (Account a : accounts)
			if (a.ident.equals(ident))
				return a;
		return null;
	}

	/** The user an account is linked to, or null. */
	public User owner(String ident) {
		for (User u : users)
			if (u.accounts.contains(ident))
				return u;
		return null;
	}

	public House house(String id) {
		for (House h : houses)
			if (h.id.equals(id))
				return h;
		return null;
	}

	public Request request(int id) {
		for (Request r : requests)
			if (r.id == id)
				return r;
		return null;
	}

	public Meter meter(String uniqueNum) {
		for (Meter m : meters)
			if (m.uniqueNum.equals(uniqueNum))
				return m;
		return null;
	}

	public Bill bill(int id) {
		for (Bill b : bills)
			if (b.id == id)
				return b;
		return null;
	}

	public String requestTypeName(String id) {
		for (RequestType t : requestTypes)
			if (t.id.equals(id))
				return t.name;
		return "";
	}

	/** Address of an account: house address and flat. */
	public String address(Account a) {
		House h = house(a.houseId);
		return (h == null ? "" : h.address) + ", кв. " + a.flat;
	}

	public int nextRequestId() {
		int max = 0;
		for (Request r : requests)
			max = Math.max(max, r.id);
		return max + 1;
	}

	public int nextCommentId() {
		int max = 0;
		for (Request r : requests)
			for (Comment c : r.comments)
				max = Math.max(max, c.id);
		return max + 1;
	}

	public static LocalDateTime parseTime(String added) {
		return LocalDateTime.parse(added, TIME);
	}
}
