package com.valnerix.parsers;

import com.valnerix.DB;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Comments of a request: {@code <Comments><comm id id_request text added id_Author Name
 * id_account isHidden id_file .../></Comments>}, the element FCM's Parser_Get_Comm reads. A
 * comment already stored under the same id is replaced.
 */
public class CommentsByAppParser extends DefaultHandler {

	private final DB db;

	public CommentsByAppParser(DB db) {
		this.db = db;
		db.open();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes att) throws SAXException {
		super.startElement(uri, localName, qName, att);
		String name = (localName == null || localName.isEmpty() ? qName : localName).toLowerCase();
		if (name.equals("comm"))
			addComment(db, att);
	}

	/** Stores one "comm" element; an empty id_account is stored as "0" as FCM does. */
	static void addComment(DB db, Attributes att) {
		String id = att.getValue("id") != null ? att.getValue("id") : att.getValue("ID");
		String idAccount = att.getValue("id_account");
		db.addCom(AppsParser.toInt(id), AppsParser.toInt(att.getValue("id_request")),
				att.getValue("text"), att.getValue("added"), att.getValue("id_Author"),
				att.getValue("Name"), idAccount == null || idAccount.isEmpty() ? "0" : idAccount,
				att.getValue("isHidden"), att.getValue("id_file"));
	}
}
