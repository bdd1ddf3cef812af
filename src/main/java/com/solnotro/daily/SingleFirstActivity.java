/*
 * Shows one "First" event with its header image, text and image gallery, plus a strip of numbered
 * buttons for the other events whose titles share its tail. onCreate takes the event from the
 * intent, derives the title, loads the related events with initDatas, builds the views and then
 * the strip. Clicking a numbered button swaps the current event and rebuilds the views. The
 * "monit.first.update" broadcast keeps the events list in step after a delete, edit or new entry,
 * and onResume rereads the current event from the database so the header shows saved changes.
 */
package com.solnotro.daily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.utils.CircleImageView;
import com.utils.FromDb;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.views.Bimp;
import com.solnotro.daily.views.PullScrollView;
import com.solnotro.daily.views.PullScrollView.OnTurnListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.List;

public class SingleFirstActivity extends BaseActionBar implements OnTurnListener {
	PullScrollView mScrollView;
	ImageView mHeadImg;
	TextView titleTv, realTimeTv, descTv;
	BitmapUtils bitmapUtils;
	String subTitle;
	private List<Event> events;
	Event event;
	DbUtils db;
	private String title;
	private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("monit.first.update")) {
				String msg = intent.getStringExtra("action");
				// The broadcast event replaces the current one before the action is applied.
				event = (Event) intent.getSerializableExtra("event");
				if (msg.equals("delete")) {
					// After a delete the activity finishes once the list is empty; otherwise the
					// first remaining event becomes current.
					for(int i=0;i<events.size();i++){
						if(events.get(i).getId() == event.getId()){
							events.remove(i);
						}
						if(events.size() == 0){
							finish();
						}
					}
					if(events.size() > 0){
						event = events.get(0);
					}
				}
				else if(msg.equals("edit")) {
					// An edit replaces the matching entry at the same index, so the strip order
					// stays as it was.
					for(int i=0;i<events.size();i++){
						if(events.get(i).getId() == event.getId()){
							events.remove(i);
							events.add(i, event);
						}
					}
				}
				else if(msg.equals("new")) {
					// New entries go to index 0, which toFirst treats as the deletable position.
					events.add(0, event);
				}
				resetEvent();
				// Passing false forces the strip to be rebuilt even for a single event.
				setTableView(false);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_first);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.my_loading);
		event = (Event) getIntent().getSerializableExtra("event");
		db = FromDb.db(this);
		// setTitle must run before loadAll, since initDatas builds its query from title.
		setTitle();
		menuId = R.menu.pluse_edit;
		loadAll();
		Log.i("IMAGE LIST is", event.getImagesList().toString());
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction("monit.first.update");
		registerReceiver(dynamicReceiver, filter_dynamic);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dynamicReceiver);
	}
	public void resetEvent(){
		titleTv.setText(event.getTitle());
		realTimeTv.setText(event.getTime());
		descTv.setText(event.getDesc());
	}
	public void loadAll(){
		initDatas();
		initViews();
		setTableView(true);
	}
	protected void onResume() {
		super.onResume();
		// Bimp.bmp is cleared every time the screen comes back to the front.
		Bimp.bmp.clear();
		try {
			// If the lookup fails, the previously held event stays current.
			event = db.findById(Event.class, event.getId());
		} catch (DbException e) {
			e.printStackTrace();
		}
		bitmapUtils.display(mHeadImg, event.headImg());
	}
	public void setTitle(){
		title = event.getTitle();
		subTitle = event.getFirstTailTitle(this);
		// With no title the menu shows the generic first string; otherwise it shows the tail title
		// from getFirstTailTitle.
		menuTitleStr = title == null ? getString(R.string.first) : subTitle;
	}
	public void initViews() {
		setTitle();
		mScrollView = (PullScrollView) findViewById(R.id.scroll_view);
		mHeadImg = (ImageView) findViewById(R.id.background_img);
		bitmapUtils.display(mHeadImg, event.headImg());
		titleTv = (TextView) findViewById(R.id.title);
		realTimeTv = (TextView) findViewById(R.id.real_time);
		descTv = (TextView) findViewById(R.id.desc);
		resetEvent();
		mScrollView.setHeader(mHeadImg);
		mScrollView.setOnTurnListener(this);
		showAllImages();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.pluse:
			// The new entry copies the current type and title so it falls into the same group, and
			// it is passed the current group size as its number.
			Event e = Event.defualtFirst(this);
			e.setType(event.getType());
			e.setTitle(event.getTitle());
			toFirst(e, "new", events.size());
			break;
		case R.id.edit:
			toFirst(event, "edit", 0);
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	public void setTableView(boolean isInit){
		// On first load a group of one shows no strip; later refreshes always rebuild it.
		if(events.size() == 1 && isInit){
			;
		}
		else{
			LinearLayout lay = (LinearLayout) findViewById(R.id.others);
			lay.removeAllViews();
			LayoutParams params = new LayoutParams(100 , 100);
			params.setMargins(15, 15, 15, 15);
			for (int i = 0; i < events.size(); i++) {
				CircleImageView iv = new CircleImageView(this);
				iv.setMaxHeight(100);
				iv.setMaxWidth(100);
				iv.setAdjustViewBounds(true);
				try {
					// The buttons count down: with three events, index 0 shows number3.png and
					// index 2 shows number1.png. A missing asset falls back to the app icon.
					BufferedInputStream bis = new BufferedInputStream(getAssets().open("number" + (events.size() - i) + ".png"));
					Bitmap bm = BitmapFactory.decodeStream(bis);
					bis.close();
					iv.setImageBitmap(bm);
				} catch (IOException e1) {
					iv.setImageResource(R.drawable.icon);
					e1.printStackTrace();
				}
				iv.setClickable(true);
				// The view id is the list index, which imageListen uses to find the event.
				iv.setId(i);
				// The current event's button is highlighted and remembered in v, so the next click
				// can clear it.
				if(events.get(i).getId() == event.getId()){
					v = iv;
					iv.setBackgroundColor(Color.DKGRAY);
				}
				else{
					iv.setBackgroundColor(Color.WHITE);
				}
				iv.setOnClickListener(imageListen);
				iv.setLayoutParams(params);
				iv.setScaleType(ScaleType.CENTER_INSIDE);
				lay.addView(iv);
			}
		}

	}
	View v = null;
	OnClickListener imageListen=new OnClickListener() {
		public void onClick(View view) {
			// initViews reloads the title, header, text and gallery for the chosen event.
			int index = view.getId();
			event = events.get(index);
			if(v != null){
				v.setBackgroundColor(Color.WHITE);
			}
			view.setBackgroundColor(Color.DKGRAY);
			v = view;
			initViews();
		}
	};
	List<String> images;
	public void showAllImages(){
		images = event.getImagesList();
		LinearLayout lay = (LinearLayout) findViewById(R.id.images);
		lay.removeAllViews();
		// The gallery appears only when the event has more than one image. Each image view's id is
		// its index, which eventImageListener uses to show that image in the header.
		if (images.size() > 1) {
			LayoutParams params = new LayoutParams(200 , 200);
			params.setMargins(15, 15, 15, 15);
			for (int i = 0; i < images.size(); i++) {
				String image = images.get(i);
				ImageView iv = new CircleImageView(this);
				iv.setMaxHeight(200);
				iv.setMaxWidth(200);
				bitmapUtils.display(iv, image);
				iv.setAdjustViewBounds(true);
				iv.setLayoutParams(params);
				iv.setClickable(true);
				iv.setId(i);
				iv.setOnClickListener(eventImageListener);
				iv.setScaleType(ScaleType.CENTER_INSIDE);
				lay.addView(iv);
			}
		}
	}
	OnClickListener eventImageListener=new OnClickListener() {
		public void onClick(View view) {
			bitmapUtils.display(mHeadImg, images.get(view.getId()));
		}
	};
	public void toFirst(Event e, String action, int n){
		Intent intent = new Intent();
		intent.putExtra("event", e);
		intent.putExtra("action", action);
		// Deletion is allowed when the group has one event or when the current event sits at index
		// 0.
		if(events.size() == 1 || (events.size() > 1 && event.getId() == events.get(0).getId() )){
			intent.putExtra("canDelete", true);
		}
		intent.putExtra("num", n);
		intent.setClass(this, FirstActivity.class);
		startActivity(intent);
	}
	/**
	 * Each of the six underscores matches any single character. So a title such as "ABCDEFtail"
	 * yields the pattern "______tail", which matches every title made of six characters followed
	 * by "tail". The title must have at least six characters for substring(6).
	 */
	public void initDatas() {
		// quotes are doubled so the title stays inside the SQL string literal
		String sql = "title like '" + "______" + title.substring(6).replace("'", "''") + "'";
		events = new FromDb(this).getDatasFromConditions("events", sql);
	}

	@Override
	public void onTurn() {
	}
}
