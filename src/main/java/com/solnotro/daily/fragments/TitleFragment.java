/*
 * Shows the Event records of one first-level category in a list with pull-to-refresh. The list
 * starts from the "datas" argument; pulling down loads newer records, and a scroll stop on the
 * last row loads older ones. Both go through loadDataFrom, which queries the database relative to
 * the times of the first or last held record. A broadcast receiver, registered in onCreateView and
 * unregistered in onDestroyView, patches the list for delete, edit and new events of this
 * category. The adapter, receiver, click handler and loaders all share datas, so each change ends
 * with notifyDataSetChanged.
 */
package com.solnotro.daily.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.utils.FromDb;
import com.utils.MyDate;
import com.utils.Paths;
import com.solnotro.daily.R;
import com.solnotro.daily.SingleFirstActivity;
import com.solnotro.daily.adapters.FirstAdapter;
import com.solnotro.daily.models.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页标题页面
 */
public class TitleFragment extends Fragment implements AbsListView.OnScrollListener{

	private ArrayList<Event> datas = new ArrayList<Event>();	//子标题下的所有内容
	private Activity activity;									//活动
	private int position;										//当前第一级标题下标
	FirstAdapter adapter;										//记录附加器
	private SwipeRefreshLayout swipeView;						//获取地视图
	FrameLayout fl;												//获取第一级标题下的布局
	Paths paths;												//获取路径
	int defaultNum = 30;										//默认需要加载的数量
	private DbUtils db;											//数据管理实体

	/**
	 * Handles "monit.first.update" broadcasts, whose "action" extra is delete, edit or new and
	 * whose "event" extra carries the record.
	 */
	private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("monit.first.update")){
	      		String msg = intent.getStringExtra("action");
	    		Event event = (Event) intent.getSerializableExtra("event");
	    		// The category is the name at this fragment's position in firstTypeNames; events
	    		// from other categories are ignored.
	    		if (event.getType().equals(paths.firstTypeNames()[position])) {		//只有发生在当前fragment中的改变才需要进行更新
		    		if(msg.equals("delete")){
		    			for(int i = 0; i < datas.size(); i++){
		    				if(datas.get(i).getId() == event.getId()){
		    					datas.remove(i);
		    				}
		    			}
		    		}
		    		else if (msg.equals("edit")) {
		    			for(int i = 0; i < datas.size(); i++){
		    				if(datas.get(i).getId() == event.getId()){
		    					// Removing and reinserting at the same index keeps the edited
		    					// record in its place in the list.
		    					datas.remove(i);
		    					datas.add(i,event);
		    				}
		    			}
					}
		    		else if (msg.equals("new")) {
		    			// New records go to the top, where the newest records are kept.
		    			datas.add(0, event);
					}
		    		adapter.notifyDataSetChanged();
				}
        	}
        }
    };
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		activity = getActivity();
		paths = new Paths(activity);
		Bundle args = getArguments();
		// The arguments must hold both "datas" and "position".
		datas = (ArrayList<Event>) args.getSerializable("datas");
		position = args.getInt("position");
		fl = (FrameLayout) inflater.inflate(R.layout.first_fragment, container, false);
		ListView listView = (ListView) fl.findViewById(R.id.first_contents);
		adapter = new FirstAdapter(activity, R.layout.first_item, datas);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Event e = datas.get(position);
				Intent i = new Intent();
				i.putExtra("event", e);
				i.setClass(activity, SingleFirstActivity.class);
				startActivity(i);
			}
		});
		listView.setAdapter(adapter);
		// swipt looks up the refresh view inside fl, so it must run after fl is inflated.
		swipt();					//设置刷新
		IntentFilter filter_dynamic = new IntentFilter();	//注册一次，直到onDestroyView
		filter_dynamic.addAction("monit.first.update");
		activity.registerReceiver(dynamicReceiver, filter_dynamic);
		// With no records, the empty layout is returned instead of fl, and its first child gets
		// the category index as its view id.
		if (datas.size() == 0) {		//如果当前标题下没有数据，返回空标志
        	LinearLayout l = (LinearLayout) inflater.inflate(R.layout.empty, container, false);
        	ImageView add = (ImageView) l.getChildAt(0);
        	add.setId(position);
        	return l;
		}
		else {
			return fl;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the single registration made in onCreateView.
		activity.unregisterReceiver(dynamicReceiver);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The value is negative while no row is shown.
		int pos = view.getLastVisiblePosition();
		if (pos < 0) {		//列表中还没有显示任何记录
			return;
		}
		Event e = datas.get(pos);
		// Compares by reference, so more records load only when the last visible row is the last
		// held record; this check runs on every scroll-state change.
		if (e == datas.get(datas.size() - 1)) {		//加载更多数据项目
			addFirsts("bottom");
		}
	}
	
	/**
	 * 开始刷新
	 */
	public void swipt() {
		if (db == null) {
			db = FromDb.db(activity);
		}
		swipeView =  (SwipeRefreshLayout) fl.findViewById(R.id.swip);	
		//设置刷新时动画的颜色，可以设置4个
		swipeView.setColorScheme(android.R.color.holo_blue_dark, android.R.color.holo_blue_light,  
	        android.R.color.holo_green_light, android.R.color.holo_green_light);
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		@Override  
            public void onRefresh() {
						// addFirsts turns the indicator off after loading.
						swipeView.setRefreshing(true);
						addFirsts("top");
                   }  
        });
	}
	
	/**
	 * 添加首记录
	 * @param from str 顶部top ，底部 bottom
	 */
	public void addFirsts(String from) {	
		List<Event> ess = loadDataFrom(from);			//通过比较判断新数据
		for (Event e : ess) {
			// Top rows come back in ascending time and each is inserted at 0, so records at 5, 6
			// and 7 above a head at 4 end as 7, 6, 5, 4. Bottom rows come back in descending time
			// and are appended.
			int i = from.equals("top") ? 0 : datas.size();
			datas.add(i,e);		
		}
		adapter.notifyDataSetChanged();
		// This runs after bottom loads too, where it only clears an indicator that is already off.
		swipeView.setRefreshing(false);
	}
	
	/**
	 * 加载数据，从底部加载时每次最多加载defaultNum（30）条记录，从顶部加载时获取所有更新的记录
	 * @param from top / bottom
	 * @return 加载到的记录，出错时为空列表
	 */
	public List<Event> loadDataFrom(String from) {
		List<Event> ess;
		try {
			// Only undeleted "First" records of this fragment's category are matched.
			Selector sel = Selector.from(Event.class).where("ctype", "=", "First").
					and("type", "=", paths.firstTypeNames()[position]).
					and("is_deleted", "=", false);
			String time;
			// With an empty list the current time is the anchor, so a top load finds later records
			// and a bottom load finds up to defaultNum earlier ones.
			if (datas.size() == 0) {
				MyDate md = new MyDate();
				time = md.now();
			}
			else {
				if (from.equals("top")) {
					time = datas.get(0).getTime();
				}
				else {
					time = datas.get(datas.size() - 1).getTime();
				}
			}
			if (from.equals("top")) {
				sel = sel.and("time",">",time).orderBy("time",false);
			}
			else {
				// In xUtils the second orderBy argument means descending, so this pages back
				// newest-first, 30 rows at a time.
				sel = sel.and("time","<",time).orderBy("time",true).limit(defaultNum);
			}
			
			ess = db.findAll(sel);
		} catch (DbException e1) {
			ess = new ArrayList<Event>();
			e1.printStackTrace();
		}
		// Both a DbException and a null result give an empty list, so callers add nothing.
		if (ess == null) {
			ess = new ArrayList<Event>();
		}
		return ess;
	}
}
