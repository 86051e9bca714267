/*
 * Fills type_apps during a SAX parse; because the constructor empties the table, each parse needs
 * a fresh parser.
 */
package com.valnerix.parsers;

import com.valnerix.DB;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Request types: {@code <Types><Type ID Name/></Types>} into type_apps (id_type, name), which is
 * emptied first.
 */
public class AppTypesParser extends DefaultHandler {

	private final DB db;

	public AppTypesParser(DB db) {
		this.db = db;
		db.open();
		db.del_table("type_apps");
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes att) throws SAXException {
		super.startElement(uri, localName, qName, att);
		// qName stands in when a non-namespace-aware parser leaves localName empty; lowercasing
		// makes the match case-insensitive.
		String name = (localName == null || localName.isEmpty() ? qName : localName).toLowerCase();
		if (name.equals("type"))
			db.addAppType(att.getValue("ID"), att.getValue("Name"));
	}
}
