/*
 * Wraps the xUtils database for queries on events and positions, scoped to user 0 and the current
 * user. Raw-SQL methods build their own strings and read BaseActivity.currentUserId at call time,
 * while Selector-based methods use the userIds array fixed at construction. Query methods catch
 * database errors, log them and return an empty list instead of null. Sync collection first purges
 * incomplete or deleted rows, then gathers unsynced events and positions into one list; toJson
 * turns events into a JSON array string for backup.
 */
package com.utils;

import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.solnotro.daily.BaseActivity;
import com.solnotro.daily.R;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.models.Position;

import java.util.ArrayList;
import java.util.List;

public class FromDb {
	private DbUtils tdb;
	private Context ctx;
	private int[] userIds;

	/** db function */
	public static DbUtils db(Context ctx) {
		// Each call makes a new DbUtils with transactions and debug output enabled; callers keep
		// the returned instance.
		DbUtils db = DbUtils.create(ctx);
		db.configAllowTransaction(true);
		db.configDebug(true);
		return db;
	}

	/** 构造函数 */
	public FromDb(Context context) {
		ctx = context;
		if (tdb == null) {
			tdb = db(ctx);
		}
		// Captured once: if currentUserId changes later, Selector queries on this object still use
		// the old id.
		userIds = new int[] { 0, BaseActivity.currentUserId };
	}
	
	/** 根据条件从数据库获取自定义内容 */
	public List<Event> getDatasFromConditions(String table, String where, String tails) {
		// where and tails are inserted verbatim; e.g. table events, where ctype='Event', tails
		// limit 5 and user 7 give ...where ctype='Event' and is_deleted = 0 and user_id in (0,7)
		// order by time desc limit 5.
		String sql = "select id,time,title,desc,type,endTime,ctype,origin_id,img_urls from "
				+ table + " where "
				+ where
				+ " and is_deleted = 0 and user_id in (0," + BaseActivity.currentUserId + ") order by time desc "
				+ tails;
		return getDatasFromSql(sql);
	}

	/** 根据条件从数据库获取自定义内容 */
	public List<Event> getDatasFromConditions(String table, String where) {
		return getDatasFromConditions(table, where, "");
	}
	
	/** 根据条件从数据库获取自定义内容 */
	public List<Event> getDatasFromSql(String sql) {
		List<Event> mDataArrays = new ArrayList<Event>();
		try {
			// Columns are read by position, so the SQL must select these nine columns in this
			// order, as getDatasFromConditions does.
			Cursor c = tdb.execQuery(sql);
			while (c.moveToNext()) {
				Event e = new Event();
				e.setId(c.getInt(0));
				e.setTime(c.getString(1));
				e.setTitle(c.getString(2));
				e.setDesc(c.getString(3));
				e.setType(c.getString(4));
				e.setEndTime(c.getString(5));
				e.setCtype(c.getString(6));
				e.setOriginId(c.getInt(7));
				e.setImgUrls(c.getString(8));
				mDataArrays.add(e);
			}
			c.close();
			return mDataArrays;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mDataArrays;
	}

	/** 根据条件从数据库获取全部 */
	public List<Event> getDatas(String model, WhereBuilder wb, int num) {
		List<Event> mDataArrays = null;
		try {
			// An empty model applies only wb: no deleted or user filter, no ordering and no limit.
			if ("".equals(model)) {
				mDataArrays = tdb.findAll(Selector.from(Event.class)
						.where(wb));
			} else {
				// Otherwise it keeps undeleted rows of the two user ids, newest time first, at
				// most num rows.
				mDataArrays = tdb.findAll(Selector.from(Event.class)
						.where(wb)
						.and("is_deleted", "=", false)
						.and("user_id", "in", userIds)
						.orderBy("time", true).limit(num));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (mDataArrays == null)
			mDataArrays = new ArrayList<Event>();
		return mDataArrays;
	}

	/** get user needs */
	public List<Event> getUserEvents() {
		List<Event> mDataArrays = null;
		try {
			mDataArrays = tdb.findAll(Selector.from(Event.class)
					.where("user_id", "in", userIds));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (mDataArrays == null)
			mDataArrays = new ArrayList<Event>();
		return mDataArrays;
	}

	/** get user positions */
	public List<Position> getUserPositions() {
		List<Position> mDataArrays = null;
		try {
			mDataArrays = tdb.findAll(Selector.from(Position.class)
					.where("user_id", "in", userIds));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (mDataArrays == null)
			mDataArrays = new ArrayList<Position>();
		return mDataArrays;
	}

	/** 根据条件从数据库获取 */
	public List<Event> getDatas(String model, int num) {
		List<Event> mDataArrays = null;
		try {
			// An empty model returns every event of the two user ids, deleted ones included, with
			// no limit; otherwise model must match ctype.
			if ("".equals(model)) {
				mDataArrays = tdb.findAll(Selector.from(Event.class)
						.where("user_id", "in", userIds));
			} else {
				mDataArrays = tdb.findAll(Selector.from(Event.class)
						.where("ctype", "=", model)
						.and("is_deleted", "=", false)
						.and("user_id", "in", userIds)
						.orderBy("time", true).limit(num));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (mDataArrays == null)
			mDataArrays = new ArrayList<Event>();
		return mDataArrays;
	}

	/** get Positions from db */
	public List<Position> getPositions(String city, int num) {
		List<Position> mDataArrays = null;
		try {
			// City Foo gives the pattern %Foo市%, matching a desc that contains the city name
			// followed by 市.
			mDataArrays = tdb.findAll(Selector.from(Position.class)
					.where("is_deleted", "=", false)
					.and("user_id", "in", userIds)
					.and("desc", "like", "%" + city + "市%")
					.orderBy("time", true).limit(num));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (mDataArrays == null)
			mDataArrays = new ArrayList<Position>();
		return mDataArrays;
	}

	/** 获取各项相关数量 */
	public ArrayList<String> getDbNums() {
		ArrayList<String> anums = new ArrayList<String>();
		try {
			// Counts go in fixed order: Event, First, Position, SystemLog, State. An exception
			// stops the list where it failed, so it can hold fewer than five entries.
			anums.add(tdb.count(Selector.from(Event.class)
					.where("ctype", "=", "Event").and("is_deleted", "=", false).and("user_id", "in", userIds))
					+ "");
			anums.add(tdb.count(Selector.from(Event.class)
					.where("ctype", "=", "First").and("is_deleted", "=", false).and("user_id", "in", userIds))
					+ "");
			anums.add(tdb.count(Selector.from(Position.class)
					.where("is_deleted", "=", false).and("user_id", "in", userIds))
					+ "");
			anums.add(tdb.count(Selector.from(Event.class)
					.where("ctype", "=", "SystemLog").and("is_deleted", "=", false).and("user_id", "in", userIds))
					+ "");
			anums.add(tdb.count(Selector.from(Event.class)
					.where("ctype", "=", "State").and("is_deleted", "=", false).and("user_id", "in", userIds))
					+ "");
		} catch (Exception err) {
			err.printStackTrace();
		}
		return anums;
	}

	public List<Event> getNeedSyncs() {
		List<Event> es = null;
		try {
			// Deleted rows are not excluded, so unsynced deletions are returned too.
			es = tdb.findAll(Selector.from(Event.class)
					.where("is_sync", "=", false).and("user_id", "in", userIds));
		} catch (Exception err) {
			err.printStackTrace();
		}
		if (es == null)
			es = new ArrayList<Event>();
		return es;
	}

	/** get Position needed sync datas from db */
	public List<Position> getNeedSyncPositions() {
		List<Position> es = null;
		try {
			es = tdb.findAll(Selector.from(Position.class)
					.where("is_sync", "=", false).and("user_id", "in", userIds));
		} catch (Exception err) {
			err.printStackTrace();
		}
		if (es == null)
			es = new ArrayList<Position>();
		return es;
	}

	/** get all need sync datas from db */
	public List<Event> getAllSyncs() {
		try {
			// The null-desc and null-ctype clauses apply to all users; only the deleted-row clause
			// is limited to user 0 and the current user. Purging first keeps those rows out of the
			// list built below; a failed purge is logged and collection continues.
			tdb.execNonQuery("delete from events where desc is null or ctype is null or (is_deleted = 1 and origin_id in (0, null) and user_id in (0,"
							+ BaseActivity.currentUserId + "))");
		} catch (DbException e) {
			e.printStackTrace();
		}
		List<Event> es = new ArrayList<Event>();
		for (Event e : getNeedSyncs()) {
			es.add(e);
		}
		// Adding positions to a List<Event> compiles only because Position is a subtype of Event.
		for (Event e : getNeedSyncPositions()) {
			es.add(e);
		}
		return es;
	}

	/** clear all data */
	public void clearAll() {
		try {
			// Deletes every row of both tables for all users, not just userIds; the toast shows
			// only after both deletes succeed.
			tdb.deleteAll(Event.class);
			tdb.deleteAll(Position.class);
			ToastUtil.show(ctx, ctx.getString(R.string.cleared));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 数据列表转json */
	public static String toJson(List<Event> es) {
		// Joins each Event.toString() with commas inside brackets, so an empty list gives []. The
		// result is JSON only if toString emits JSON.
		String json = "[";
		for (int i = 0; i < es.size(); i++) {
			Event e = es.get(i);
			json += e.toString();
			if (i != es.size() - 1)
				json += ",";
		}
		json += "]";
		return json;
	}
}
