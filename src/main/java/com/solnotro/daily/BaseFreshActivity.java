/*
 * Base screen for a pull-to-refresh list of Event rows read from a local database. onCreate runs
 * initLayout, initViews and initDatas, then swipt; subclasses can override those hooks, and
 * override sendToAdatater to push datas into their own adapter. A pull-down posts a message to
 * freshHandler, which loads rows newer than the first loaded one and then stops the spinner.
 * Reaching the last loaded row while scrolling loads older rows. Both paths go through addEvents
 * and loadDataFrom, which bound the query by the time of the edge item of datas, so datas must
 * stay ordered newest first.
 */
package com.solnotro.daily;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.utils.FromDb;
import com.utils.MyDate;
import com.solnotro.daily.models.Event;

import java.util.ArrayList;
import java.util.List;

public class BaseFreshActivity extends BaseActionBar implements
		AbsListView.OnScrollListener {

	public ListView lv;
	public DbUtils db;
	
	public SwipeRefreshLayout swipeView;
	/**
	 * Loaded events, newest first; index 0 gives the time bound for "top" loads and the last index
	 * gives it for "bottom" loads.
	 */
	public List<Event> datas;
	
	/**
	 * Matched against the ctype column in every query, so a subclass can change it to list another
	 * kind of row.
	 */
	public String ctype = "Event";
	static public int defaultNum = 30;
	/**
	 * If this is true when swipt runs, no colours or refresh listener are set, so a pull does
	 * nothing.
	 */
	public boolean isNoDatas =false;

	// 下拉刷新后加载顶部的新数据
	@SuppressLint("HandlerLeak")
	Handler freshHandler = new Handler() {
		public void handleMessage(Message msg) {
			addEvents("top");
			swipeView.setRefreshing(false);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initViews();
		initDatas();
		
		// swipt runs last, so a db set by a subclass in the earlier hooks is kept; it is opened
		// here only when still null.
		swipt();
	}

	public void addObj(View v){}
	
	public void initLayout() {
		setContentView(R.layout.events);
	}
	
	public void initViews() {
		lv = ((ListView) findViewById(R.id.contents));
		lv.setOnScrollListener(this);
		menuId = R.menu.pluse;
	}
	
	public void initDatas(){
		datas = new ArrayList<Event>();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int pos = view.getLastVisiblePosition();
		// -1 while the list shows no rows.
		if (pos < 0) {
			return;
		}
		// The last visible row is compared by identity with the last item of datas, so a load
		// starts only when the user has scrolled to the end of what is loaded.
		Event e = datas.get(pos);
		if (e == datas.get(datas.size() - 1)) {
			addEvents("bottom");
		}

	}
	
	
	public void swipt() {
		if (db == null){
			db = FromDb.db(this);
		}
		swipeView = ((SwipeRefreshLayout) findViewById(R.id.swip));
		if (!isNoDatas){
			swipeView.setColorScheme(android.R.color.holo_blue_dark,
					android.R.color.holo_blue_light,
					android.R.color.holo_green_light,
					android.R.color.holo_green_light);
			swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					swipeView.setRefreshing(true);
					Message message = new Message();
					Bundle b = new Bundle();
					b.putString("direction", "top");
					freshHandler.sendMessage(message);
				}
			});
		}
	}

	
	public void addEvents(String from) {
		List<Event> ess = loadDataFrom(from);
		for (Event e : ess) {
			// For "top" each row is inserted at index 0, so the last (newest) row returned ends up first.
			// For "bottom" rows are appended in query order.
			int i =  from.equals("top")? 0: datas.size();
			datas.add(i, e);
		}
		// A hook for subclasses to refresh their view after datas changes; it does nothing here.
		sendToAdatater();
	}
	
	public List<Event> loadDataFrom(String from) {
		List<Event> ess = null;
		try {
			Selector sel = Selector.from(Event.class).where("ctype", "=", ctype)
					.and("is_deleted", "=", false);
			String time = null;
			// With nothing loaded yet, the current time is the bound, so the first "bottom" load
			// fetches the 30 newest rows older than now.
			if (datas.size() == 0) {
				time = new MyDate().now();
			} else {
				if (from.equals("top")) {
					time = datas.get(0).getTime();
				} else {
					time = datas.get(datas.size() - 1).getTime();
				}

			}
			// "top" has no limit and loads every newer row, oldest first. "bottom" is capped at defaultNum (30).
			if (from.equals("top")) {
				sel = sel.and("time", ">", time).orderBy("time", false);
			} else {
				sel = sel.and("time", "<", time)
						.orderBy("time", true).limit(defaultNum);
			}
			ess = db.findAll(sel);
		} catch (DbException e1) {
			ess = new ArrayList<Event>();
			e1.printStackTrace();
		}
		if (ess == null) {
			ess = new ArrayList<Event>();
		}
		return ess;
	}
	
	public void sendToAdatater(){}

}
