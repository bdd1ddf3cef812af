/*
 * Shows record counts. setNums fills the text views with local counts from FromDb and starts a
 * remote request, and doDataWithMsg later receives the server counts as a JSON array and rewrites
 * each view.
 */
package com.solnotro.daily;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.utils.FromDb;
import com.utils.GetHttpDatas;
import com.utils.Paths;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataNumbersActivity extends CategoryActivity {

	private ArrayList<String> webnums;
	private ArrayList<String> dbnums;
	public DbUtils db;
	private TextView eventsNum, firstsNum, systemLogsNum;
	/**
	 * The size the local count list must have before the combined "local/remote" text is shown.
	 */
	private int TOTAL_NUM = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.data_numbers);

		firstsNum = (TextView) findViewById(R.id.firstsNum);
		eventsNum = (TextView) findViewById(R.id.eventsNum);
		systemLogsNum = (TextView) findViewById(R.id.systemLogsNum);

		setNums();
		db = FromDb.db(this);
		menuTitle = R.string.data_stats;
	}

	public void getNumFromRemote() {
		new GetHttpDatas(this, Paths.allNums);
	}

	/**
	 * Reads only the first object in data, taking the keys in a fixed order, so webnums index 0 is
	 * events, 1 is firsts and 3 is system_logs, which matches the dbnums indexes used below; a
	 * missing key throws before any view is changed.
	 */
	public void doDataWithMsg(String one, JSONArray data) {
		try {
			webnums = new ArrayList<String>();
			JSONObject nums = data.getJSONObject(0);
			String[] keys = { "events", "firsts", "positions", "system_logs" };
			for (String s : keys) {
				webnums.add(nums.getString(s));
			}

			// Example: 12 local events and 15 remote gives "12/15"; if dbnums does not have five
			// entries, only "15" is shown.
			boolean hasDbNum = dbnums.size() == TOTAL_NUM;

			eventsNum
					.setText(hasDbNum ? dbnums.get(0) + "/" + webnums.get(0)
							: webnums.get(0));
			firstsNum
					.setText(hasDbNum ? dbnums.get(1) + "/" + webnums.get(1)
							: webnums.get(1));
			systemLogsNum.setText(hasDbNum ? dbnums.get(3) + "/"
					+ webnums.get(3) : webnums.get(3));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setNums() {
		getNumFromRemote();
		dbnums = new FromDb(this).getDbNums();
		eventsNum.setText(dbnums.get(0));
		firstsNum.setText(dbnums.get(1));
		systemLogsNum.setText(dbnums.get(3));
	}

}
