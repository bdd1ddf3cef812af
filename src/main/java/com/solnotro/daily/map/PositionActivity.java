/*
 * Edits one Position passed as the serializable "position" extra, with an "action" of "new" or
 * "edit". onCreate fills the time, coordinates, desc and title views. It picks a save-only menu
 * for "new" and a delete-and-save menu for "edit". saveObj and deleteObj both end in saveToDb.
 * saveToDb returns the record's id as "pid" with RESULT_OK, which MyMap.onActivityResult reads.
 */
package com.solnotro.daily.map;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.utils.FromDb;
import com.utils.ToastUtil;
import com.solnotro.daily.BaseActionBar;
import com.solnotro.daily.DateSelector;
import com.solnotro.daily.R;
import com.solnotro.daily.models.Position;

public class PositionActivity extends BaseActionBar {

	private TextView there_time;
	private TextView descEdit;
	private TextView lat;
	private TextView lon;

	private EditText titleEdit;

	private Position p;
	private String actionName;
	/**
	 * Request code matched in onActivityResult, which copies a returned "date" into the time view.
	 */
	private static final int DATEBACK = 2;
	private DbUtils db;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position);
		titleEdit = (EditText) findViewById(R.id.titleEdit);
		descEdit = (TextView) findViewById(R.id.eventDesc);
		there_time = (TextView) findViewById(R.id.type);
		lat = (TextView) findViewById(R.id.startTime);
		lon = (TextView) findViewById(R.id.endTime);

		db = FromDb.db(this);
		Intent intent = getIntent();
		p = (Position) intent.getSerializableExtra("position");
		actionName = intent.getStringExtra("action");
		
		menuId = R.menu.delete_save;
		// Any action other than "new" keeps the delete-and-save menu.
		if(actionName.equals("new")){
			menuId = R.menu.save;
		}
		
		// The concatenation binds only to the else branch. "edit" shows the edit string alone, and
		// anything else shows add + " " + footprint.
		menuTitleStr = actionName.equals("edit")?getString(R.string.edit):getString(R.string.add)+" "+getString(R.string.footprint);
		
		there_time.setText(p.getTime());
		lat.setText(p.getGdLat());
		lon.setText(p.getGdLon());
		descEdit.setText(p.getDesc());
		// A null title is shown as an empty field.
		titleEdit.setText(p.getTitle()==null?"":p.getTitle());
	}

	public void saveToDb() {
		try {
			db.saveOrUpdate(p);
			Log.i("datas",
					db.findById(Position.class, p.getId()).toString()
							+ " after save 1");
			Intent intent = new Intent();
			// MyMap reloads the record by this id and adds its marker unless it is deleted.
			intent.putExtra("pid", p.getId());
			setResult(RESULT_OK, intent);
			finish();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	

	@Override
	public void saveObj() {
		p.setTitle(descEdit.getText().toString());
		p.setTime(there_time.getText().toString());
		p.setSync(false);
		// The user id is set only when logged in; otherwise it is left as it was.
		if(isLogin()){
			p.setUserId(currentUserId);
		}
		
		p.setCtype("Position");
		p.setDesc(descEdit.getText().toString());
		p.setTitle(titleEdit.getText().toString());
		// Both values come from text views, so they are non-null strings. If either is empty, an
		// alert shows and the screen stays open.
		if (p.getDesc().isEmpty()||p.getTitle().isEmpty()) {
			ToastUtil.startAlert(this, getString(R.string.not_finished));
		} else {
			saveToDb();
		}
	}
	
	@Override
	public void deleteObj() {
		Log.i("datas", p.toString() + " before save");
		// A soft delete: the row is kept with deleted set, is marked unsynced, and is saved the
		// same way as an edit.
		p.setDeleted(true);
		p.setSync(false);
		saveToDb();
	}

	@Override
	public void back(View view) {
		finish();
	}

	
	public void selectDate(View view) {
		DateSelector birth = new DateSelector(this, (TextView) view);
		birth.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DATEBACK:
			switch (resultCode) {
			case RESULT_OK:
				String date = data.getStringExtra("date");
				there_time.setText(date);
				break;
			}
		}
	}
}
