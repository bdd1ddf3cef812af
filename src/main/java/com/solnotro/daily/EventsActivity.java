/*
 * Lists saved events from the local database and opens EventActivity for a new or tapped event,
 * then patches the list in place from the result. initDatas loads up to defaultNum rows, binds
 * EventAdapter and a click listener, and swaps to an empty layout when nothing loads. actionStart
 * passes the event with an "action" of "new" or "edit". onActivityResult reads back "eid" and
 * "type", reloads that event by id, and removes, replaces or inserts it in datas before refreshing
 * the adapter.
 */
package com.solnotro.daily;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.exception.DbException;
import com.utils.FromDb;
import com.solnotro.daily.adapters.EventAdapter;
import com.solnotro.daily.models.Event;

import java.util.ArrayList;

public class EventsActivity extends BaseFreshActivity {
	private EventAdapter adapter;
	private final static int EVENT_BACK = 0;

	@Override
	public void initViews() {
		super.initViews();
		this.ctype = "Event";
		this.menuTitle = R.string.events;
	}

	@Override
	public void sendToAdatater() {
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void addObj(View v) {
		actionStart(Event.defualtEvent(this), "new");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.pluse:
			actionStart(Event.defualtEvent(this), "new");
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void initDatas() {
		datas = new ArrayList<>();
		try {
			// If loading throws, datas stays the empty list from the line above, adapter stays
			// null, and the empty-layout check below still runs.
			datas = new FromDb(this).getDatas("Event", defaultNum);
			adapter = new EventAdapter(this, R.layout.event_item, datas);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Event e = datas.get(position);
					actionStart(e, "edit");
				}
			});
			lv.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		hideLoading();
		// isNoDatas records that the list layout was replaced, so onActivityResult must rebuild
		// the screen before it can add to it.
		if (datas.size() == 0) {
			setContentView(R.layout.empty);
			isNoDatas = true;
		}
	}

	public void hideLoading() {
	}

	public void actionStart(Event event, String action) {
		Intent intent = new Intent();
		intent.putExtra("event", event);
		intent.putExtra("action", action);
		intent.setClass(this, EventActivity.class);
		startActivityForResult(intent, EVENT_BACK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != data) {
			// A missing "eid" becomes 0; the lookup below then only goes on if an event with that
			// id exists.
			int eid = data.getIntExtra("eid", 0);
			String type = data.getStringExtra("type");
			Event event = null;
			try {
				event = db.findById(Event.class, eid);
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (event != null) {
				switch (requestCode) {
				case EVENT_BACK:
					switch (resultCode) {
					case RESULT_OK:
						// Any type other than "ADD" removes the matching row. "EDIT" puts the
						// reloaded event back at the same position, for example row 3 out and back
						// in at 3, and any other type only removes it. If no row matches, index
						// stays 0, so an edited event missing from the list is inserted at the
						// top.
						int index = 0;
						if (!type.equals("ADD")) {
							for (int i = 0; i < datas.size(); i++) {
								Event e = datas.get(i);
								if (e.getId() == eid) {
									datas.remove(e);
									index = i;
									break;
								}
							}
							if (type.equals("EDIT")) {
								datas.add(index, event);
							}
						} else {
							// While the empty layout shows, lv and adapter belong to the replaced
							// view, so the list layout is restored and reloaded from the database.
							// The new event, already found there, comes back with it.
							if (isNoDatas) {
								setContentView(R.layout.events);
								initViews();
								isNoDatas = false;
								initDatas();
								swipt();
							} else {
								datas.add(0, event);
							}
						}
						adapter.notifyDataSetChanged();
						// Removing the last row makes the list empty, so the empty layout comes
						// back.
						if (this.datas.size() == 0) {
							setContentView(R.layout.empty);
							isNoDatas = true;
						}
						break;
					}
				default:
					break;
				}
			}
		}
	}
}
