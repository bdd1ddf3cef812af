/*
 * Lists the positions of the city passed as the "city" extra and shows each one's desc. A tap
 * opens MyMap with that position's id, so the map shows only that record.
 */
package com.solnotro.daily.map;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.utils.FromDb;
import com.solnotro.daily.CategoryActivity;
import com.solnotro.daily.R;
import com.solnotro.daily.models.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PositionList extends CategoryActivity {

	private List<Position> events;
	String curCity;

	@Override
	public void initViews() {
		// initDatas relies on this value for its query.
		curCity = getIntent().getStringExtra("city");
		menuTitleStr = curCity;
	}

	@Override
	public void initDatas() {
		events = new FromDb(this).getPositions(curCity,1000);

		List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		ListView contents = (ListView) findViewById(R.id.contents);

		// Rows are built in the same order as events, so the clicked index in onItemClick points
		// at the matching Position.
		for (Position e : events) {
			map = new HashMap<String, Object>();
			map.put("title", e.getDesc());
			listems.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, listems,
				R.layout.position_list, new String[] { "title" },
				new int[] { R.id.position_address });
		contents.setAdapter(adapter);
		contents.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Position e = events.get(position);
		Intent i = new Intent();
		// MyMap reads this as "pid" and centres on that record at zoom 17.
		i.putExtra("pid", e.getId());
		i.setClass(this, MyMap.class);
		startActivity(i);
	}

}
