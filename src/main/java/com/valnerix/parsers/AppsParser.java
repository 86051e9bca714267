package com.valnerix.parsers;

import com.valnerix.DB;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Requests with their comments and files:
 * {@code <Requests><Request ID RequestNumber Name Text Added HouseAddress FlatNumber PhoneNum
 * TypeID Status IsClosed IsReaded IsAnswered IsReadedByCons IsPaid PaidSum PaidServiceText Mark
 * Performer Author id_Author><comm .../><File ID FileName Added/></Request></Requests>}.
 * A "comm" element has the attributes FCM's Parser_Get_Comm reads. A request already stored under
 * the same number is replaced with its comments and files. login goes into the owner column.
 */
public class AppsParser extends DefaultHandler {

	private final DB db;
	private final String login;
	private int idRequest;

	public AppsParser(DB db, String login) {
		this.db = db;
		this.login = login;
		db.open();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes att) throws SAXException {
		super.startElement(uri, localName, qName, att);
		String name = (localName == null || localName.isEmpty() ? qName : localName).toLowerCase();

		if (name.equals("request")) {
			String number = att.getValue("ID");
			idRequest = toInt(number);
			db.delByPole("applications", "number", number);
			db.delByPole("comments", "id_request", number);
			db.delByPole("fotos", "id_request", number);
			db.addApp(number, att.getValue("Text"), login, toInt(att.getValue("IsClosed")),
					toInt(att.getValue("IsReaded")), toInt(att.getValue("IsAnswered")),
					att.getValue("Author"), att.getValue("id_Author"), att.getValue("Name"),
					att.getValue("Added"), att.getValue("HouseAddress"), att.getValue("FlatNumber"),
					att.getValue("PhoneNum"), att.getValue("TypeID"), toInt(att.getValue("IsReadedByCons")),
					toInt(att.getValue("IsPaid")), att.getValue("PaidSum"), att.getValue("PaidServiceText"),
					toInt(att.getValue("Mark")), att.getValue("Performer"), att.getValue("Status"),
					att.getValue("RequestNumber"));
		} else if (name.equals("comm")) {
			CommentsByAppParser.addComment(db, att);
		} else if (name.equals("file")) {
			db.addFoto(toInt(att.getValue("ID")), idRequest, att.getValue("FileName"), att.getValue("Added"));
		}
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
