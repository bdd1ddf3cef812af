/*
 * Edits one system log entry: onCreate takes an Event and an action string from the launching
 * Intent, fills the description box and picks a save-only menu for "new" or a delete-and-save menu
 * otherwise. saveObj and deleteObj then write that same Event through the DbUtils handle set in
 * onCreate and close the screen.
 */
package com.solnotro.daily;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.utils.FromDb;
import com.utils.MyDate;
import com.utils.ToastUtil;
import com.solnotro.daily.models.Event;

public class SystemLogActivity extends BaseActionBar {
	public DbUtils db;
	public EditText descEdit;
	public Event e;
	public String actionName;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_log_detail);
		db = FromDb.db(this);
		descEdit = (EditText) this.findViewById(R.id.desc);
		TextView tv = (TextView) this.findViewById(R.id.time);

		tv.requestFocus();

		Intent intent = getIntent();
		menuTitle = R.string.systemLogs;

		e = (Event) intent.getSerializableExtra("event");
		actionName = intent.getStringExtra("action");

		if (actionName.equals("new")) {
			menuId = R.menu.save;
		} else {
			menuId = R.menu.delete_save;
		}

		// A null description shows as empty text, so the cursor placed at its length lands at 0.
		String s = e.getDesc() == null ? "" : e.getDesc();

		descEdit.setText(s);
		descEdit.setSelection(s.length());
	}

	public void saveObj() {
		try {
			// An id of 0 is taken as a never-stored entry and gets a start time; a stored one gets
			// an end time instead.
			if (e.getId() == 0) {
				e.setTime(new MyDate().now());
			} else {
				e.setEndTime(new MyDate().now());
			}
			e.setSync(false);

			e.setDesc(descEdit.getText().toString());
			e.setCtype("SystemLog");

			if (isLogin())
				e.setUserId(currentUserId);

			db.saveOrUpdate(e);

			finish();
		} catch (DbException err) {
			err.printStackTrace();
			ToastUtil.show(this, err.getMessage());
		}
	}

	/**
	 * Deletion only marks the entry deleted and unsynced and saves it again; the row is not
	 * removed.
	 */
	public void deleteObj() {
		try {
			e.setDeleted(true);
			e.setSync(false);

			db.saveOrUpdate(e);
			finish();
		} catch (DbException err) {
			err.printStackTrace();
			ToastUtil.show(this, err.getMessage());
		}
	}

}
