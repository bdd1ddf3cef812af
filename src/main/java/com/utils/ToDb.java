/*
 * Downloads one record type page by page over HTTP and merges the JSON into the local database.
 * The constructor shows a progress dialog at once. downloadDatas maps the model name to a Paths
 * URL, fetches the current page and passes the array to toDb, which upserts each item by origin_id
 * and counts those already stored. Paging continues until a page is empty, fails to parse, or
 * holds more than MaxNum known records, and each of these stops dismisses the dialog.
 */
package com.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solnotro.daily.R;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.models.Position;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 对于获取的json和db交互 <br/>
 */

public class ToDb {
	private int page = 1;
	private String url, path;
	/**
	 * Each instance shows and dismisses its own dialog, on the window of its own context.
	 */
	private ProgressDialog dialog;
	private final int MaxNum = 10;
	public DbUtils db;
	private Context ctx;
	private String model, actionName;
	Paths paths;

	public ToDb(Context c, String model, String aname) {
		this.actionName = aname;
		this.ctx = c;
		this.model = model;
		paths = new Paths(ctx);
		dialog = ProgressDialog.show(ctx, ctx.getString(R.string.connecting),
				"", true, true);
	}

	public void downloadDatas() {
		// db is opened on the first call and reused; toDb and clear need it set, either by this
		// call or by assigning the public field.
		if (db == null)
			db = FromDb.db(ctx);
		// A model outside this chain leaves path at its previous value.
		if ("Event".equals(model))
			path = Paths.events;
		else if ("SystemLog".equals(model))
			path = Paths.systemLogs;
		else if ("First".equals(model))
			path = Paths.firsts;
		else if ("Position".equals(model))
			path = Paths.positions;
		else if ("Workinfo".equals(model))
			path = Paths.workinfos;
		else if ("Card".equals(model))
			path = Paths.cards;
		else if ("Important".equals(model))
			path = Paths.importants;
		url = path + "&page=" + page;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestParams(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONTokener jsonParser = new JSONTokener(
								responseInfo.result);
						try {
							JSONArray objs = (JSONArray) jsonParser
									.nextValue();
							if (objs.length() > 0) {
								// Example: page 1 has 20 items, 3 already stored, so toDb returns
								// 3 and page 2 is requested, and the dialog then shows "Page: 2";
								// a return of 11 ends the sync instead.
								if (toDb(objs, model) > MaxNum) {
									hideDownloadDialog();
								} else {
									page = page + 1;
									downloadDatas();
								}
								dialog.setTitle(actionName+": "+paths.allNamesMap().get(model));
								dialog.setMessage("Page: "+page);
							} else {
								hideDownloadDialog();
							}
						} catch (JSONException | ClassCastException e) {
							e.printStackTrace();
							hideDownloadDialog();
							ToastUtil.show(ctx, ctx.getString(R.string.server_exception));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtil.show(ctx,
								ctx.getString(R.string.network_error));
					}
				});
	}

	public void hideDownloadDialog() {
		dialog.dismiss();
	}

	/**
	 * 对于获取的json进行数据库操作
	 */
	protected int toDb(JSONArray objs, String model) {
		int alreayExistNum = 0;
		for (int i = 0; i < objs.length(); i++) {
			// Checked before each item, so the loop stops once the 11th stored record has been
			// counted, and the rest of that page is skipped.
			if (alreayExistNum > MaxNum)
				break;
			try {
				JSONObject jsonObj = (JSONObject) objs.opt(i);
				int id = jsonObj.getInt("id");
				Event e;
				Position p;
				try {
					if ("Position".equals(model)) {
						p = db.findFirst(Selector.from(Position.class).where(
								"origin_id", "=", id));
						if (p == null)
							p = new Position(id, jsonObj.getString("lat"),
									jsonObj.getString("lon"),
									jsonObj.getString("gd_lat"),
									jsonObj.getString("gd_lon"));
						else
							alreayExistNum++;
						// New and existing rows alike are overwritten with server values and
						// marked not deleted and synced.
						p.setDeleted(false);
						p.setSync(true);
						p.setTime(jsonObj.getString("there_time"));
						p.setTitle(jsonObj.getString("label"));
						p.setDesc(jsonObj.getString("address"));
						db.saveOrUpdate(p);
						Log.d("eventdb", p.getId() + "");
					} else {
						e = db.findFirst(Selector.from(Event.class)
								.where("origin_id", "=", id)
								.and("ctype", "=", model));
						// Events are matched on both origin_id and ctype, so the same id can exist
						// once per model.
						if (e == null)
							e = new Event(id, model);
						else
							alreayExistNum++;
						if ("Event".equals(model) || "Workinfo".equals(model)) {
							e.setEndTime(jsonObj.getString("endtime"));
							e.setType(jsonObj.getString("event_category"));
						} else if ("SystemLog".equals(model)) {
							e.setType(jsonObj.getString("log_type"));
						} else if ("First".equals(model)) {
							String type_id = jsonObj.getString("type_id");
							// type_id is 1-based: "1" selects firstTypeNames()[0].
							e.setType(paths.firstTypeNames()[Integer.parseInt(type_id) - 1]);
							e.setImgUrls(jsonObj.getString("img_urls"));
						}
						// The title is read for every model except Event, SystemLog and State, the
						// time for all but Important, and the description for all.
						if (!"Event".equals(model) && !"SystemLog".equals(model)
								&& !"State".equals(model)) {
							e.setTitle(jsonObj.getString("title"));
						}
						e.setDeleted(false);
						e.setSync(true);
						if (!"Important".equals(model))
							e.setTime(jsonObj.getString("time"));
						e.setDesc(jsonObj.getString("description"));
						db.saveOrUpdate(e);
					}

				} catch (DbException e2) {
					e2.printStackTrace();
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		return alreayExistNum;
	}

	public void clear() {
		try {
			// Removes every Event row of this model, whatever its sync or deleted flag.
			db.delete(Event.class, WhereBuilder.b("ctype", "=", model));
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
}
