/*
 * Edit screen for one Event passed in the "event" extra. initViews copies its time, type and
 * description into the views, and chooses the menu by whether the id is 0, meaning not yet stored.
 * saveObj copies the fields back, rejects an empty description and stores the Event with
 * saveOrUpdate; backToList then returns its id with "ADD", "EDIT" or "DELETE" and closes the
 * screen. deleteObj sets a deleted flag and saves the row instead of removing it. The type is
 * picked in CategoryActivity and comes back through onActivityResult.
 */
package com.solnotro.daily;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.utils.FromDb;
import com.utils.MyDate;
import com.utils.Paths;
import com.utils.ToastUtil;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.models.Setting;

import org.json.JSONArray;
import org.json.JSONException;

public class EventActivity extends BaseActionBar {

	/**
	 * Request codes that onActivityResult switches on.
	 */
	private final static int TYPEBACK = 1;
	private final static int DATEBACK = 2;

	private TextView typeTv, startTimeTV;
	private EditText descEdit;
	private DbUtils db;
	/**
	 * Names filled by parseTypes; while empty, selectType falls back to the category names from
	 * Paths.
	 */
	private String[] mItems = new String[0];
	private Event e = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.event_detail);
		db = FromDb.db(this);
		initViews();
		getEventTypes();

	}

	private void initViews() {
		e = (Event) getIntent().getSerializableExtra("event");
		descEdit = (EditText) findViewById(R.id.eventDesc);
		typeTv = (TextView) findViewById(R.id.type);
		startTimeTV = (TextView) findViewById(R.id.startTime);
		// The start-time row is hidden unless the setting allows changing the time; saveObj checks
		// the same setting.
		if (!Setting.updateTimeOn(db)) {
			((RelativeLayout) findViewById(R.id.startTimeLay)).setVisibility(View.GONE);
		}
		startTimeTV.setText(e.getTime());
		typeTv.requestFocus();
		typeTv.setText(e.getType());
		descEdit.setText(e.getDesc());
		
		menuId = R.menu.delete_save;
		
		// Id 0 marks an Event not yet stored, which gets only a save action and the new-entry
		// title.
		if (e.getId() == 0) {
			menuId = R.menu.save;
			menuTitle = R.string.write_event;
		}else{
			menuTitle = R.string.edit;
		}
	}

	private void getEventTypes() {
	}

	public void parseTypes(JSONArray data) {
		if (data.length() > 0) {
			mItems = new String[data.length()];
			for (int i = 0; i < data.length(); i++) {
				try {
					mItems[i] = data.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			ToastUtil.show(this, R.string.no_result);
		}
	}

	

	@Override
	public void saveObj() {
		// Only a new Event gets its start time here: from the start-time view when that setting is
		// on, else the current time. An existing Event keeps its time.
		if (e.getId() == 0) {
			if (Setting.updateTimeOn(db)) {
				e.setTime(startTimeTV.getText().toString());
			} else {
				e.setTime(new MyDate().now());
			}
		}

		// Every save stamps the end time and clears the sync flag, so each change is marked as not
		// yet synced.
		e.setEndTime(new MyDate().now());
		e.setType(typeTv.getText().toString());
		e.setCtype("Event");
		e.setSync(false);

		e.setDesc(descEdit.getText().toString());
		if (isLogin()) {
			e.setUserId(currentUserId);
		}
		if (e.getDesc().isEmpty()) {
			ToastUtil.startAlert(
					this,
					getString(R.string.eventDesc) + getString(R.string.notBlank));

		} else {
			// The id is read before saveOrUpdate, so a new Event is reported as "ADD".
			String t = e.getId() > 0 ? "EDIT" : "ADD";
			saveEventToDb(t);
		}
	}

	public void backToList(String t) {
		Intent intent = new Intent();
		intent.putExtra("eid", e.getId());
		intent.putExtra("type", t);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	public void saveEventToDb(String t){
		try {
			// On a database error the error is printed and the screen stays open.
			db.saveOrUpdate(e);
			backToList(t);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void deleteObj() {
		// Deletion is a flag plus a save, so list queries that filter on is_deleted no longer
		// return the row.
		e.setDeleted(true);
		e.setSync(false);
		saveEventToDb("DELETE");
	}

	public void selectDate(View view) {
		DateSelector birth = new DateSelector(EventActivity.this,
				(TextView) view);
		birth.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
	}

	public void selectType(View view) {
		Intent intent = new Intent(this, CategoryActivity.class);
		// Passes the names from parseTypes if there are any, else the category names from Paths.
		if (mItems.length > 0) {
			intent.putExtra("cs", mItems);
		} else {
			intent.putExtra("cs", new Paths(this).eventCategoryNames());
		}
		intent.putExtra("title", getString(R.string.eventType));
		startActivityForResult(intent, TYPEBACK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TYPEBACK:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Only an OK result from the type picker changes the shown type; DATEBACK results
				// change nothing.
				String type = data.getStringExtra("type");
				typeTv.setText(type);
				break;

			default:
				break;
			}
			break;
		case DATEBACK:

			switch (resultCode) {

			}
			break;
		default:
			break;
		}

	}

}
