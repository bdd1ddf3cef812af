/*
 * Lists "SystemLog" events and reloads them on every resume. When there are none it swaps in an
 * empty layout and sets isNoDatas; the next load that finds data rebuilds the layout and views
 * first. A row click opens SystemLogActivity with action "edit" and request code 1, and adding
 * opens it with a fresh Event, action "new" and request code 2.
 */
package com.solnotro.daily;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.utils.FromDb;
import com.solnotro.daily.adapters.ChatMsgViewAdapter;
import com.solnotro.daily.models.Event;

public class SystemLogsActivity extends BaseFreshActivity {

	public ChatMsgViewAdapter mAdapter;

	@Override
	public void initLayout() {
		this.setContentView(R.layout.bulbs);
	}

	@Override
	public void sendToAdatater() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void initViews() {
		super.initViews();

		ctype = "SystemLog";
		menuTitle = R.string.systemLogs;

	}

	@Override
	protected void onResume() {
		super.onResume();
		fresh();
	}

	/** 重新加载当前的页面 */
	public void fresh() {
		initDatas();
	}

	/**
	 * A new adapter and click listener are built on each reload, so rows always reflect the latest
	 * query of at most defaultNum items.
	 */
	public void initDatas() {
		datas = new FromDb(this).getDatas(ctype, defaultNum);

		if (datas.size() > 0) {

			// The empty layout replaced the list views, so they must be inflated and wired again
			// before lv can be used.
			if (isNoDatas) {
				isNoDatas = false;
				initLayout();
				initViews();
				swipt();
			}

			mAdapter = new ChatMsgViewAdapter(this, datas);
			lv.setAdapter(mAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads the datas field when clicked, so a later reload's list is the one
					// indexed.
					Event e = datas.get(position);
					toDetail(e, "edit", 1);
				}

			});
			sendToAdatater();
		} else {
			this.setContentView(R.layout.empty);
			isNoDatas = true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.pluse:
			addObj();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Takes a View so it can serve as a click callback for the same add path.
	 */
	public void addObj(View v) {
		addObj();
	}

	public void addObj() {
		Event ee = new Event();
		ee.setCtype(ctype);
		toDetail(ee, "new", 2);
	}

	public void toDetail(Event e, String aname, int backInt) {
		Intent intent = new Intent();
		intent.putExtra("event", e);
		intent.putExtra("action", aname);
		intent.setClass(this, SystemLogActivity.class);
		startActivityForResult(intent, backInt);
	}

}
