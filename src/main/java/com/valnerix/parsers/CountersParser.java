package com.valnerix.parsers;

import com.valnerix.DB;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Meters with their readings:
 * {@code <Meters><Meter Ident Units Name UniqueNum TypeID FactoryNumber TariffNumber
 * LastCheckupDate RecheckInterval AutoValueGettingOnly NumberOfDecimalPlaces CustomName>
 * <MeterValue PeriodDate Value Value2 Value3 IsSent SendError ErrorText/></Meter></Meters>}.
 * Each reading becomes one counters_mytishi row; the rows of a meter go in newest first
 * (PeriodDate "dd.MM.yyyy"), which CountersHelper takes as entry 0. A meter without readings gets
 * no row. The caller empties the table; the login is not stored (the reply holds only its meters).
 */
public class CountersParser extends DefaultHandler {

	private final DB db;
	private Attributes meter;
	private final List<String[]> readings = new ArrayList<String[]>();

	public CountersParser(DB db, String login) {
		this.db = db;
		db.open();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes att) throws SAXException {
		super.startElement(uri, localName, qName, att);
		String name = (localName == null || localName.isEmpty() ? qName : localName).toLowerCase();
		if (name.equals("meter")) {
			meter = new AttributesImpl(att);
			readings.clear();
		} else if (name.equals("metervalue")) {
			readings.add(new String[] { att.getValue("PeriodDate"), att.getValue("Value"),
					att.getValue("Value2"), att.getValue("Value3"), att.getValue("IsSent"),
					att.getValue("SendError"), att.getValue("ErrorText") });
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		String name = (localName == null || localName.isEmpty() ? qName : localName).toLowerCase();
		if (!name.equals("meter") || meter == null)
			return;
		Collections.sort(readings, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return sortKey(b[0]).compareTo(sortKey(a[0]));
			}
		});
		for (String[] r : readings) {
			db.addCounter(meter.getValue("Ident"), meter.getValue("Units"), meter.getValue("Name"),
					meter.getValue("UniqueNum"), AppsParser.toInt(meter.getValue("TypeID")),
					meter.getValue("FactoryNumber"), r[0], r[1], r[2], r[3], r[4], r[5], r[6],
					meter.getValue("TariffNumber"), meter.getValue("LastCheckupDate"),
					meter.getValue("RecheckInterval"), meter.getValue("AutoValueGettingOnly"),
					meter.getValue("NumberOfDecimalPlaces"), meter.getValue("CustomName"));
		}
		meter = null;
	}

	/** "dd.MM.yyyy" as "yyyyMMdd"; anything else sorts as is. */
	private static String sortKey(String date) {
		if (date == null)
			return "";
		String[] p = date.split("\\.");
		return p.length == 3 ? p[2] + p[1] + p[0] : date;
	}
}
