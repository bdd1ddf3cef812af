/*
 * Base activity that wires up the action bar. onStart stores the ActionBar and enables its up
 * button, and onCreateOptionsMenu inflates menuId and sets the title. onOptionsItemSelected routes
 * home, save and delete; delete asks for confirmation first. saveObj and deleteObj are empty in
 * this class.
 */
package com.solnotro.daily;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.utils.MyDialog;

/**
 * 带ActionBar的基础界面 <br/>
 */
public class BaseActionBar extends BaseActivity {
	public ActionBar actionBar;

	public int menuTitle;
	public String menuTitleStr;
	public int menuId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A menuId of 0 means none was set and falls back to R.menu.main; menuTitleStr, when not
		// null, takes precedence over the menuTitle resource id.
		if (menuId == 0)
			menuId = R.menu.main;
		getMenuInflater().inflate(menuId, menu);
		if (menuTitleStr == null)
			setTitle(menuTitle);
		else
			setTitle(menuTitleStr);
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		super.onStart();
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * 设置title
	 * */
	@Override
	public void setTitle(int title) {
		// Both overloads write to actionBar, which onStart assigns, so they require onStart to
		// have run.
		actionBar.setTitle(title);

	}
	/**
	 * 设置title
	 * */
	public void setTitle(String title) {
		actionBar.setTitle(title);
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public boolean onOptionsItemSelected(MenuItem item) {// 响应按钮
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:// 响应home
			finish();
			break;
		case R.id.save:
			saveObj();
			break;
		case R.id.delete:
			deleteObjPromote();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * deleteObj runs only from the positive button; closing the dialog any other way deletes
	 * nothing.
	 */
	public void deleteObjPromote() {
		AlertDialog.Builder builder = new MyDialog(this).buildDialog(
				getString(R.string.danger), getString(R.string.sure_delete));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteObj();
					}
				});
		builder.show();
	}

	public void deleteObj() {

	}

	public void saveObj() {

	}
}
