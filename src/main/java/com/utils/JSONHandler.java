/*
 * Turns a server JSON reply into an Android Message. parseJSON reads the status code, the message
 * and the data array, and fillBundle adds either the login id and token or a list of Event
 * objects, depending on jtype. The bundle is then sent to the handler given at construction. A
 * parse failure shows a server-error toast instead, and no message is sent.
 */
package com.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solnotro.daily.R;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.models.Setting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;


public class JSONHandler {
	String jsonString;
	Handler handler;
	String jtype;
	Context ctx;

	public JSONHandler(Context ctx, String jsonString, Handler handler,
			String jtype) {
		this.ctx = ctx;
		this.jsonString = jsonString;
		this.handler = handler;
		this.jtype = jtype;
	}

	public void parseJSON() {
		JSONTokener jsonParser = new JSONTokener(jsonString);
		try {
			// The cast throws ClassCastException when the top-level value is not an object; the
			// catch below handles that case too.
			JSONObject objj = (JSONObject) jsonParser.nextValue();
			JSONObject status = objj.getJSONObject("status");
			JSONArray data = objj.getJSONArray("data");
			int code = status.getInt("code");
			String msg = status.getString("msg");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("code", code);
			fillBundle(bundle, data, jtype);
			bundle.putString("jtype", jtype);
			bundle.putString("msg", msg);
			message.setData(bundle);
			handler.sendMessage(message);
		} catch (JSONException | ClassCastException e) {
			e.printStackTrace();
			ToastUtil.show(ctx, R.string.server_exception);
		}
	}

	public void fillBundle(Bundle bundle, JSONArray data, String jtype) {
		if (jtype.equals(Paths.JSON_TYPE_LOGIN)) {
			try {
				// An empty data array leaves user_id and access_token out of the bundle entirely.
				if (data.length() != 0) {
					bundle.putInt("user_id", ((JSONObject) data.opt(0))
							.getInt("id"));
					bundle.putString("access_token", ((JSONObject) data.opt(0))
							.getString("token"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Every jtype other than login is treated as an event list; the ArrayList from
			// parseEvents is what makes the cast to Serializable hold.
			bundle.putSerializable("data", (Serializable) parseEvents(data));
		}
	}


	public List<Event> parseEvents(JSONArray data) {
		if (Setting.debugOn(FromDb.db(ctx))) {
			ToastUtil.startAlert(ctx, data.toString());
		}
		List<Event> es = new ArrayList<Event>();
		for (int i = 0; i < data.length(); i++) {
			// Each element is parsed in its own try, so an element that lacks a required key, or
			// is not an object, is skipped and the rest still parse.
			try {
				JSONObject jsonObj = (JSONObject) data.opt(i);
				int id = jsonObj.getInt("id");
				String ctype = jsonObj.getString("ctype");
				String title = jsonObj.getString("title");
				String description = jsonObj.getString("description");
				String startTime = "";
				String endTime = "";
				String type = "";
				String images = "";
				// Position entries carry only there_time; their end time, category and images stay
				// empty strings.
				if (ctype.equals("Position")) {
					startTime = jsonObj.getString("there_time");
				} else {
					startTime = jsonObj.getString("start_time");
					endTime = jsonObj.getString("end_time");
					type = jsonObj.getString("category");
					images = jsonObj.getString("images");
				}

				Event e = new Event(id, ctype);
				e.setType(type);
				e.setTime(startTime);
				e.setEndTime(endTime);
				e.setTitle(title);
				e.setDesc(description);
				e.setImgUrls(images);
				es.add(e);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return es;
	}
}
