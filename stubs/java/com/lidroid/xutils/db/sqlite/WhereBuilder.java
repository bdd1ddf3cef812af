// A small replacement for xUtils 2 written for this project.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Conditions joined by AND. Values become bound parameters (booleans as 1/0); "in" takes an
 * array or a collection and expands to (?,?,..).
 */
public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	/**
	 * Conditions can only be joined by AND in this stub, while xUtils 2 also offers or() and
	 * expr().
	 */
	public WhereBuilder and(String column, String op, Object value) {
		if (sql.length() > 0)
			sql.append(" AND ");
		sql.append('"').append(column).append("\" ").append(op.toUpperCase()).append(' ');
		if ("in".equalsIgnoreCase(op)) {
			Object a = value instanceof Collection ? ((Collection<?>) value).toArray() : value;
			sql.append('(');
			for (int i = 0; i < Array.getLength(a); i++) {
				sql.append(i > 0 ? ",?" : "?");
				add(Array.get(a, i));
			}
			sql.append(')');
		} else {
			sql.append('?');
			add(value);
		}
		return this;
	}

	private void add(Object v) {
		args.add(v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v));
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
