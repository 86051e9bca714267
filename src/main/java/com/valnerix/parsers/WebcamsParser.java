/*
 * Writes each entry of the reply's data array as one webcams row of address and URL, with "" for a
 * missing field; a parse or insert error is logged and ends the loop, keeping the rows already
 * added.
 */
package com.valnerix.parsers;

import com.valnerix.DB;
import com.valnerix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Webcams: {"data":[{"Address","Url"}]} into webcams (adress, url). The caller empties the table.
 */
public class WebcamsParser {

	public static void parse_json_webcams(DB db, String json) {
		db.open();
		try {
			JSONArray data = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject cam = data.getJSONObject(i);
				db.addWebcam(cam.optString("Address", ""), cam.optString("Url", ""));
			}
		} catch (Exception e) {
			Logger.errorLog(WebcamsParser.class, e.getMessage());
		}
	}
}
