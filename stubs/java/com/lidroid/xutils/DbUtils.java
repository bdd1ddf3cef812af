// A small replacement for xUtils 2 written for this project.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One shared SQLite database. An entity's table is named by its @Table and holds the int
 * field id (INTEGER PRIMARY KEY AUTOINCREMENT) plus every @Column field of the class and its
 * superclasses; it is created when first used.
 */
public class DbUtils {
	private static final String NAME = "xUtils.db";
	private static DbUtils instance;

	private final SQLiteDatabase db;
	private final String path;
	private final Set<String> tables = new HashSet<String>();
	private boolean allowTransaction, debug;

	private DbUtils(Context ctx) {
		db = ctx.openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null);
		path = db.getPath();
	}

	public static synchronized DbUtils create(Context ctx) {
		if (instance == null || !instance.db.isOpen()
				|| !instance.path.equals(ctx.getDatabasePath(NAME).getPath()))
			instance = new DbUtils(ctx);
		return instance;
	}

	public DbUtils configAllowTransaction(boolean allow) {
		allowTransaction = allow;
		return this;
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	/** Inserts when id is 0 (the new id is written back), else writes the row with that id. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		Class<?> c = entity.getClass();
		String table = table(c);
		List<Field> cols = columns(c);
		try {
			Field idf = idField(c);
			int id = idf.getInt(entity);
			StringBuilder names = new StringBuilder(id == 0 ? "" : "\"id\",");
			StringBuilder marks = new StringBuilder(id == 0 ? "" : "?,");
			for (int i = 0; i < cols.size(); i++) {
				names.append(i > 0 ? ",\"" : "\"").append(name(cols.get(i))).append('"');
				marks.append(i > 0 ? ",?" : "?");
			}
			String sql = "INSERT OR REPLACE INTO \"" + table + "\" (" + names + ") VALUES (" + marks + ")";
			log(sql);
			SQLiteStatement st = db.compileStatement(sql);
			try {
				int n = 1;
				if (id != 0)
					st.bindLong(n++, id);
				for (Field f : cols) {
					Object v = f.get(entity);
					if (v == null)
						st.bindNull(n++);
					else if (v instanceof Boolean)
						st.bindLong(n++, (Boolean) v ? 1 : 0);
					else if (v instanceof Number)
						st.bindLong(n++, ((Number) v).longValue());
					else
						st.bindString(n++, v.toString());
				}
				long rowId = st.executeInsert();
				if (id == 0)
					idf.setInt(entity, (int) rowId);
			} finally {
				st.close();
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
		begin();
		try {
			for (Object o : entities)
				saveOrUpdate(o);
			if (allowTransaction)
				db.setTransactionSuccessful();
		} finally {
			end();
		}
	}

	public <T> T findById(Class<T> type, Object id) throws DbException {
		return findFirst(Selector.from(type).where("id", "=", id));
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector.limit(1));
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> type) throws DbException {
		return findAll(Selector.from(type));
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> c = selector.getEntityType();
		List<T> list = new ArrayList<T>();
		Cursor cur = query("SELECT * FROM \"" + table(c) + "\"" + selector.whereSql() + selector.tailSql(),
				selector.getArgs());
		try {
			List<Field> cols = columns(c);
			Field idf = idField(c);
			Constructor<?> make = c.getDeclaredConstructor();
			make.setAccessible(true);
			while (cur.moveToNext()) {
				Object o = make.newInstance();
				idf.setInt(o, cur.getInt(cur.getColumnIndex("id")));
				for (Field f : cols) {
					int i = cur.getColumnIndex(name(f));
					if (i < 0 || cur.isNull(i))
						continue;
					Class<?> t = f.getType();
					if (t == boolean.class || t == Boolean.class)
						f.set(o, cur.getInt(i) != 0);
					else if (t == int.class || t == Integer.class)
						f.set(o, cur.getInt(i));
					else if (t == long.class || t == Long.class)
						f.set(o, cur.getLong(i));
					else
						f.set(o, cur.getString(i));
				}
				list.add((T) o);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			cur.close();
		}
		return list;
	}

	public long count(Class<?> type) throws DbException {
		return count(Selector.from(type));
	}

	public synchronized long count(Selector selector) throws DbException {
		Cursor cur = query("SELECT COUNT(*) FROM \"" + table(selector.getEntityType()) + "\"" + selector.whereSql(),
				selector.getArgs());
		try {
			return cur.moveToFirst() ? cur.getLong(0) : 0;
		} finally {
			cur.close();
		}
	}

	/** Deletes each entity's row by id. */
	public synchronized void deleteAll(List<?> entities) throws DbException {
		begin();
		try {
			for (Object o : entities)
				exec("DELETE FROM \"" + table(o.getClass()) + "\" WHERE \"id\" = ?",
						new Object[] { idField(o.getClass()).getInt(o) });
			if (allowTransaction)
				db.setTransactionSuccessful();
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} finally {
			end();
		}
	}

	public synchronized void deleteAll(Class<?> type) throws DbException {
		exec("DELETE FROM \"" + table(type) + "\"", new Object[0]);
	}

	public synchronized void delete(Class<?> type, WhereBuilder wb) throws DbException {
		exec("DELETE FROM \"" + table(type) + "\" WHERE " + wb, wb.getArgs());
	}

	public synchronized Cursor execQuery(String sql) throws DbException {
		return query(sql, null);
	}

	public synchronized void execNonQuery(String sql) throws DbException {
		exec(sql, new Object[0]);
	}

	private Cursor query(String sql, String[] args) throws DbException {
		log(sql);
		try {
			return db.rawQuery(sql, args);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private void exec(String sql, Object[] args) throws DbException {
		log(sql);
		try {
			db.execSQL(sql, args);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private void begin() {
		if (allowTransaction)
			db.beginTransaction();
	}

	private void end() {
		if (allowTransaction)
			db.endTransaction();
	}

	private void log(String sql) {
		if (debug)
			Log.d("DbUtils", sql);
	}

	/** The entity's table name, creating the table (and running execAfterTableCreated) if needed. */
	private String table(Class<?> c) throws DbException {
		Table t = c.getAnnotation(Table.class);
		// A class without @Table is rejected in this stub, while xUtils 2 falls back to the class
		// name with dots turned into underscores.
		if (t == null)
			throw new DbException("no @Table on " + c.getName());
		String name = t.name();
		if (tables.contains(name))
			return name;
		Cursor cur = query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { name });
		boolean exists;
		try {
			exists = cur.moveToFirst();
		} finally {
			cur.close();
		}
		if (!exists) {
			StringBuilder sql = new StringBuilder("CREATE TABLE \"").append(name)
					.append("\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : columns(c)) {
				Class<?> type = f.getType();
				boolean num = type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class;
				sql.append(", \"").append(name(f)).append(num ? "\" INTEGER" : "\" TEXT");
			}
			exec(sql.append(')').toString(), new Object[0]);
			if (t.execAfterTableCreated().length() > 0)
				exec(t.execAfterTableCreated(), new Object[0]);
		}
		tables.add(name);
		return name;
	}

	private static List<Field> columns(Class<?> c) {
		List<Field> fs = new ArrayList<Field>();
		for (; c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.isAnnotationPresent(Column.class)) {
					f.setAccessible(true);
					fs.add(f);
				}
		return fs;
	}

	private static String name(Field f) {
		return f.getAnnotation(Column.class).column();
	}

	private static Field idField(Class<?> c) throws DbException {
		for (; c != Object.class; c = c.getSuperclass())
			try {
				// Only a field named id, read as an int, serves as the key in this stub, while
				// xUtils 2 also accepts an @Id field or one named _id.
				Field f = c.getDeclaredField("id");
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		throw new DbException("no id field");
	}
}
