/*
 * Collects ShopItem objects from a SAX stream into a list that callers read through getShopItems
 * after parsing ends. A "goods" start tag stores the item's fields and starts a new category list,
 * and each "categorie" tag adds a name to that list. The item is added only when a "categories"
 * closing tag arrives, so a goods element without one adds nothing.
 */
package com.valnerix.parsers;

import com.valnerix.data.ShopItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ShopItemParser extends DefaultHandler {

	private List<ShopItem> shopItems = new ArrayList<ShopItem>();

	private List<String> group = new ArrayList<String>();

	private String id = "";
	private String name = "";
	private String units = "";
	private String picfile = "";
	private String price = "";
	private String rest = "";
	private String weight = "";

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Goods with two "categories" blocks would be added twice, and both copies would share the
		// same group list.
		if (localName.toLowerCase().equals("categories")) {
			shopItems.add(new ShopItem(id, name, units, picfile, price, rest,
					weight, group));
		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes att) throws SAXException {
		super.startElement(uri, localName, qName, att);

		if (localName.toLowerCase().equals("goods")) {
			// A new list is made rather than the old one cleared, so items already added keep
			// their own categories.
			group = new ArrayList<String>();
			id = att.getValue("id");
			name = att.getValue("name");
			units = att.getValue("units");
			picfile = att.getValue("picfile");
			price = att.getValue("price");
			rest = att.getValue("rest");
			weight = att.getValue("weight");
		} else if (localName.toLowerCase().equals("categorie")) {
			group.add(att.getValue("name"));
		}

	}

	public List<ShopItem> getShopItems() {
		return this.shopItems;
	}
}
