// A small replacement for xUtils 2 written for this project.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> type;
	private WhereBuilder where;
	private String orderBy = "";
	private int limit = -1;

	private Selector(Class<?> type) {
		this.type = type;
	}

	public static Selector from(Class<?> type) {
		return new Selector(type);
	}

	public Selector where(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}

	public Selector where(WhereBuilder wb) {
		where = wb;
		return this;
	}

	public Selector and(String column, String op, Object value) {
		if (where == null)
			return where(column, op, value);
		where.and(column, op, value);
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		// Each call replaces any earlier ORDER BY in this stub, whereas xUtils 2 keeps a list and
		// sorts by every column given.
		orderBy = " ORDER BY \"" + column + "\"" + (desc ? " DESC" : "");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Class<?> getEntityType() {
		return type;
	}

	/** The WHERE clause (empty without conditions). */
	public String whereSql() {
		return where == null || where.toString().length() == 0 ? "" : " WHERE " + where;
	}

	public String[] getArgs() {
		return where == null ? new String[0] : where.getArgs();
	}

	/** ORDER BY and LIMIT. */
	public String tailSql() {
		return orderBy + (limit >= 0 ? " LIMIT " + limit : "");
	}
}
