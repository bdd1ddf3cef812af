/*
 * Stores key/value settings in the settings table, indexed on key, with boolean values kept as the
 * strings 1 and 0. getSettingFromDB looks a key up through DbUtils and supplies an unsaved false
 * setting when none is stored. The named static checks read one fixed key that way, while
 * localDbON returns true without reading anything.
 */
package com.solnotro.daily.models;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.Serializable;

@Table(name="settings", execAfterTableCreated= "CREATE INDEX index_key ON settings(key)" )
public class Setting extends Common implements Serializable {
	private static final long serialVersionUID = 5947642433174077620L;
	
	@Column(column="key")
	private String key;
	
	@Column(column="value")
	private String value;
	
	public Setting() {
		
	}
	
	public Setting(String key, boolean value) {
		this.setKey(key);
		this.setValue(value ? "1" : "0");
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public void setBValue(boolean value) {
		this.value = value ? "1" : "0";
	}
	
	public boolean getBValue() {
		return booVal(this.value);
	}	
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return this.key;
	}
	
	public static Setting getSettingFromDB(DbUtils db, String key) {
		Setting s = null;
		try {
		 // A missing row gives a default false Setting that is not saved; if the query throws, the
		 // error is printed and the method returns null.
		 s = db.findFirst(Selector.from(Setting.class).where("key", "=", key));
		 if(s == null) {
			s = new Setting(key,false);
		 }
		} catch (Exception err) {
			err.printStackTrace();
		}
		return s;
	}
	
	public static boolean localDbON(DbUtils db) {
		return true;
	}
	
	public static boolean autoPositionOn(DbUtils db) {
		Setting s = getSettingFromDB(db, "auto_position");
		return s.getBValue();
	}
	
	public static boolean backupRemoteOn(DbUtils db) {
		Setting s = getSettingFromDB(db, "backup_remote");
		return s.getBValue();
	}
	
	public static boolean guestureOn(DbUtils db) {
		Setting s = getSettingFromDB(db, "guesture");
		return s.getBValue();
	}
	
	public static boolean debugOn(DbUtils db) {
		Setting s = getSettingFromDB(db, "debug");
		return s.getBValue();
	}
	
	public static boolean updateTimeOn(DbUtils db) {
		Setting s = getSettingFromDB(db, "update_time");
		return s.getBValue();
	}
	
	public static boolean backgroundOff(DbUtils db) {
		Setting s = getSettingFromDB(db, "background");
		return s.getBValue();
	}	
	
	public static boolean booVal(String v) {
		// Only the exact string 1 is true; any other value, including 0 or empty, is false, and a
		// null value throws.
		return v.equals("1");
	}
}
