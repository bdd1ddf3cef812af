/*
 * A small screen that shows a passed Position's desc and lets the user give it a title. saveToDb
 * saves it as unsynced, returns its id as "pid" with RESULT_OK, and closes. sure closes without
 * saving.
 */
package com.solnotro.daily.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.utils.FromDb;
import com.solnotro.daily.R;
import com.solnotro.daily.models.Position;

public class SimpleAddPosition extends Activity {
	public Position pp;
	public DbUtils db;
	EditText titleEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_add_position);
		TextView content = (TextView) findViewById(R.id.content);
		titleEdit = (EditText)findViewById(R.id.titleEdit);
		
		Intent intent = getIntent();
		db = FromDb.db(this);
		pp = (Position)intent.getSerializableExtra("position");
		// The desc is only shown here; just the title is edited.
		content.setText(pp.getDesc());
	}
	
	public void saveToDb(View v){
		pp.setTitle(titleEdit.getText().toString());
		pp.setSync(false);
		try {
			db.saveOrUpdate(pp);
			Intent i = new Intent();
			i.putExtra("pid", pp.getId());
			this.setResult(RESULT_OK, i);
			this.finish();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view handles are reported as consumed, so the default Activity handling,
		// such as closing a dialog-styled window on an outside touch, doesn't run.
		return true;
	}
	
	public void sure(View v){
		finish();
	}
}
