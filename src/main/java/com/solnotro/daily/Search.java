/*
 * Searches stored records as the user types and opens the chosen hit. Each text change in the
 * ClearEditText calls filterData, which queries the "events" table once per model type and then
 * the "positions" table. Every hit is wrapped in a SortModel tagged with its ctype and group
 * label, and the list goes to the SortAdapter. A tap reads the SortModel back from the adapter and
 * picks the target activity from its ctype.
 */
package com.solnotro.daily;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.utils.FromDb;
import com.solnotro.daily.adapters.SortAdapter;
import com.solnotro.daily.map.MyMap;
import com.solnotro.daily.modals.Alert;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.models.SortModel;
import com.solnotro.daily.views.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class Search  extends BaseActivity {
	private ListView sortListView;
	private ClearEditText mClearEditText;
	private List<SortModel> SourceDateList;
	private SortAdapter adapter;
	FromDb db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		db = new FromDb(this);
		initViews();
	}
	private void initViews() {
		SourceDateList = new ArrayList<SortModel>();
		sortListView = (ListView) findViewById(R.id.events_list);
		sortListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ctype set by filterData decides the target: "Position" opens MyMap with only
				// the id as "pid", and "First" and "Event" receive the whole Event as "event". Any
				// other type shows its contentForSearch text in an Alert on a white background.
				SortModel sm = adapter.getItem(position);
				Event o = sm.getObject();
				String ctype = sm.getCtype();
				Intent i = new Intent();
				if(ctype.equals("Position")){
					i.putExtra("pid", o.getId());
					i.setClass(Search.this, MyMap.class);
				}
				else if(ctype.equals("First")){
					i.putExtra("event", o);
					i.setClass(Search.this, SingleFirstActivity.class);
				}
				else if(ctype.equals("Event")){
					i.putExtra("event", o);
					i.setClass(Search.this, EventActivity.class);
				}
				else{
					String msg = o.contentForSearch();
					i.putExtra("alert", msg);
					i.putExtra("background", Color.WHITE);
					i.setClass(Search.this, Alert.class);
				}
				startActivity(i);
			}
		});
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including clearing the box, so the results always follow the
				// current text.
				filterData(s.toString());
			}
		});
	}
	private void filterData(String filterStr){
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// An empty query shows SourceDateList, the list the adapter was built with, and runs no
		// database query.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			// quotes are doubled so the search text stays inside the SQL string literal
			String keyword = filterStr.replace("'", "''");
			// Index i pairs each model with the label at the same position in
			// paths.allModelNames(), so both collections must keep the same order. Positions are
			// skipped here and queried separately below.
			for (int i = 0; i < paths.allModels().size(); i++) {
				String model = (String) paths.allModels().toArray()[i];
				if(model == "Position") {
					continue;
				}
				List<Event> es = db.getDatasFromConditions("events", " ctype = '"	+ model +"' and (title like '%" + keyword + "%' or desc like '%" + keyword +"%')");
				for(Event e: es){
					SortModel sm = new SortModel();
					sm.setName(e.titleForSearch());
					// The sort letters serve as the group label shown for the hit.
					sm.setSortLetters((String)paths.allModelNames().toArray()[i]);
					sm.setCtype(model);
					sm.setObject(e);
					filterDateList.add(sm);
				}
			}
			// Positions live in their own table, so they are searched without a ctype filter. They
			// are labelled with the footprint string and given ctype "Position", which the click
			// handler routes to the map.
			List<Event> es = db.getDatasFromConditions("positions", " (title like '%" + keyword + "%' or desc like '%" + keyword +"%')");
			for(Event e: es){
				SortModel sm = new SortModel();
				sm.setName(e.titleForSearch());
				sm.setSortLetters(getString(R.string.footprint));
				sm.setCtype("Position");
				sm.setObject(e);
				filterDateList.add(sm);
			}
		}
		adapter.updateListView(filterDateList);
	}
}
