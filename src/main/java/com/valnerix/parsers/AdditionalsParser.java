/*
 * Builds the "additionals" table from a SAX stream, adding each row as soon as its start tag is
 * read, so rows keep document order. The constructor opens the database and empties the table, so
 * one handler must be built for each parse. Each "group" tag adds a header row flagged "1". Each
 * later "additionalservice" tag adds a row flagged "0" that carries the group name last seen.
 */
package com.valnerix.parsers;

import com.valnerix.DB;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AdditionalsParser extends DefaultHandler {
	private DB db;
	private String groupName = "";
	private String id = "";
	private String name = "";
	private String address = "";
	private String descr = "";
	private String logo = "";
	private String phone = "";
	private String canBeOrder = "";
	private String idPerson = "";
	private String idRequest = "";
	private String showinadblock = "";
	private String shopID = "";
	private String shopName = "";

	/**
	 * Clearing the table here means any handler built for a parse starts from an empty table,
	 * whatever the caller did before.
	 */
	public AdditionalsParser(DB db) {
		this.db = db;
		db.open();
		db.del_table("additionals");
	}

	public void startElement(String uri, String localName, String qName,
			Attributes att) throws SAXException {
		super.startElement(uri, localName, qName, att);

		// The tag name is lowercased before comparing, so "Group" and "GROUP" match as well.
		if (localName.toLowerCase().equals("group")) {
			// groupName keeps its value until the next group tag, so a service listed before any
			// group is stored with "".
			groupName = att.getValue("name");
			db.addAdditional("", groupName, "", "", "", "", "", "1", "0", "",
					"", "", "", "");
		} else if (localName.toLowerCase().equals("additionalservice")) {
			// SAX getValue returns null for an attribute that is absent, so a missing attribute
			// reaches addAdditional as null rather than "".
			id = att.getValue("id");
			name = att.getValue("name");
			address = att.getValue("address");
			descr = att.getValue("description");
			logo = att.getValue("logo");
			phone = att.getValue("phone");
			canBeOrder = att.getValue("canbeordered");
			idPerson = att.getValue("id_account");
			idRequest = att.getValue("id_requesttype");
			showinadblock = att.getValue("showinadblock");
			shopID = att.getValue("shopID");
			shopName = att.getValue("shopName");
			db.addAdditional(id, name, address, descr, logo, phone, groupName,
					"0", canBeOrder, idPerson, idRequest, showinadblock,
					shopID, shopName);
		}
	}

}
