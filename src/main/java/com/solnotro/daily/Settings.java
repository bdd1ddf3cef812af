/*
 * Shows the app's switches and account actions, and stores each switch as a Setting row. onCreate
 * loads the five Setting objects from the database, then binds each SlipButton to its stored value
 * and saves every change straight back through saveSetting. The gesture switch works differently:
 * toggling it only starts the gesture create or unlock screen. The final state arrives later
 * through the "monit.setting.guesture" broadcast, which sets the switch and saves it. The handler
 * receives the server reply for resetData and replaces the user's local records with it.
 */
package com.solnotro.daily;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.utils.BackUp;
import com.utils.FromDb;
import com.utils.MyDialog;
import com.utils.Paths;
import com.utils.ToastUtil;
import com.utils.Uploader;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.models.Setting;
import com.solnotro.daily.views.SlipButton;
import com.solnotro.guesture.lock.CreateGesturePasswordActivity;
import com.solnotro.guesture.lock.UnlockGesturePasswordActivity;

import java.util.List;

public class Settings extends CategoryActivity {
	Setting autoPositionSettting,backupRemoteSetting, guestureSetting, updateTimeSetting, debugSetting;
	SlipButton autoPositionSlipBtn, backupRemoteSlipBtn, guestureOpenSlipBtn, updateTimeSlipBtn, debugSplipBtn;
	private DbUtils db;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so gesture results are received for as
	 * long as this screen exists, even while another activity is in front.
	 */
	private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("monit.setting.guesture")) {
				String action = intent.getStringExtra("action");
				String msg = intent.getStringExtra("msg");
				if( msg != null){
					// With msg "success" the switch ends on only for action "o_g"; with any other
					// msg it ends on only for "c_g". So "success" with "c_g" gives false, and a
					// non-success reply to "o_g" also gives false.
					boolean state ;
					if(msg.equals("success")){
						state = action.equals("o_g");
					}
					else{
						state = action.equals("c_g");
					}
					guestureOpenSlipBtn.setCheck(state);
					if(Setting.debugOn(db)){
						ToastUtil.show(Settings.this, action + " " + state);
					}
					saveSetting(guestureSetting, state);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		menuTitle = R.string.settings;
		// The settings must be loaded before initViewsSetting, which reads their boolean values.
		db = FromDb.db(this);
		getSettings();
		initViewsSetting();
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction("monit.setting.guesture");
		registerReceiver(dynamicReceiver, filter_dynamic);
	}
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the visible switches follow a login or logout made on the Login
		// screen.
		monitorBackupSetting();
	}
	private void monitorBackupSetting() {
		// Logged-in users see the update-time switch in place of the remote backup switch;
		// logged-out users see the reverse.
		if(isLogin()){
			backupRemoteSlipBtn.setVisibility(View.GONE);
			findViewById(R.id.backupTV).setVisibility(View.GONE);
			updateTimeSlipBtn.setVisibility(View.VISIBLE);
			findViewById(R.id.updateTimeTVId).setVisibility(View.VISIBLE);
		}
		else{
			backupRemoteSlipBtn.setVisibility(View.VISIBLE);
			findViewById(R.id.backupTV).setVisibility(View.VISIBLE);
			updateTimeSlipBtn.setVisibility(View.GONE);
			findViewById(R.id.updateTimeTVId).setVisibility(View.GONE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dynamicReceiver);
	}
	@Override
	protected void onPause() {
		super.onPause();
		dynamicReceiver.clearAbortBroadcast();
	}
	public void getSettings(){
		autoPositionSettting = Setting.getSettingFromDB(db, "auto_position");
		backupRemoteSetting = Setting.getSettingFromDB(db, "backup_remote");
		guestureSetting = Setting.getSettingFromDB(db, "guesture");
		updateTimeSetting = Setting.getSettingFromDB(db, "update_time");
		debugSetting = Setting.getSettingFromDB(db, "debug");
	}
	public void initViewsSetting(){
		// Without an account the exit entry is relabelled as a login entry; exit() handles both
		// cases.
		if(!isLogin()){
			((TextView)findViewById(R.id.exit)).setText(R.string.login_in);
		}
		autoPositionSlipBtn = (SlipButton) findViewById(R.id.auto_save_position);
		backupRemoteSlipBtn = (SlipButton) findViewById(R.id.backup_remote);
		guestureOpenSlipBtn = (SlipButton) findViewById(R.id.guesture_open);
		updateTimeSlipBtn = (SlipButton) findViewById(R.id.update_time);
		debugSplipBtn = (SlipButton) findViewById(R.id.debug);
		// Switch states are set from the stored values before any change listener is attached.
		autoPositionSlipBtn.setCheck(autoPositionSettting.getBValue());
		backupRemoteSlipBtn.setCheck(backupRemoteSetting.getBValue());
		guestureOpenSlipBtn.setCheck(guestureSetting.getBValue());
		updateTimeSlipBtn.setCheck(updateTimeSetting.getBValue());
		debugSplipBtn.setCheck(debugSetting.getBValue());
		autoPositionSlipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				saveSetting(autoPositionSettting, CheckState);
			}
		});
		backupRemoteSlipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				saveSetting(backupRemoteSetting, CheckState);
			}
		});
		updateTimeSlipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				saveSetting(updateTimeSetting, CheckState);
			}
		});
		guestureOpenSlipBtn.SetOnChangedListener(guestureListener);
		debugSplipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				saveSetting(debugSetting, CheckState);
			}
		});
	}
	/**
	 * Changes the passed Setting in place, so the activity's fields stay in step with the database
	 * row. A DbException is only printed, and the in-memory value keeps the new state.
	 */
	public void saveSetting(Setting s, boolean state){
		s.setBValue(state);
		try {
			db.saveOrUpdate(s);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void exit(View v){
		// Logging out needs a confirmation; a logged-out user goes straight to Login.
		if(isLogin()){
			AlertDialog.Builder builder = new MyDialog(this).buildDialog(getString(R.string.exit), getString(R.string.sure_exit));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					logOut();
					startActivity(new Intent(Settings.this, Login.class));
				}
			});
			builder.show();
		}
		else{
			startActivity(new Intent(this, Login.class));
		}

	}
	public void aboutMe(View v){
		startActivity(new Intent(this, AboutMe.class));
	}
	SlipButton.OnChangedListener guestureListener = new SlipButton.OnChangedListener() {
		@Override
		public void OnChanged(boolean CheckState) {
			// The switch state is not saved here. The launched screen receives the Setting, and
			// the outcome comes back through dynamicReceiver.
			Intent intent = new Intent();
			intent.putExtra("setting", guestureSetting);
			if(CheckState){
				intent.setClass(Settings.this, CreateGesturePasswordActivity.class);
			}
			else{
				intent.setClass(Settings.this, UnlockGesturePasswordActivity.class);	
			}
			startActivity(intent);
		}
	}; 
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Code 0 marks a successful reply carrying the backed-up events under "data"; any
			// other code shows the message text as an alert.
			int code = msg.getData().getInt("code");
			String message = msg.getData().getString("msg");
			List<Event> backedEvents = (List<Event>) msg.getData().getSerializable("data");
			if (code == 0) {
				try {
					// The restore runs only while the local Event count is at most 500; above that
					// nothing is deleted and the reset_big_data toast is shown. Otherwise the
					// user's events and positions are removed, and each downloaded event is marked
					// synced and assigned to currentUserId before being saved.
					if(db.count(Event.class) <= 500){
						db.deleteAll(new FromDb(Settings.this).getUserEvents());
						db.deleteAll(new FromDb(Settings.this).getUserPositions());
						for (int i = 0; i < backedEvents.size(); i++) {
							Event ee = backedEvents.get(i);
							ee.setSync(true);
							ee.setUserId(currentUserId);
						}
						db.saveOrUpdateAll(backedEvents);
						ToastUtil.show(Settings.this, R.string.reset_ok);
					}
					else{
						ToastUtil.show(Settings.this, R.string.reset_big_data);
					}
				} catch (DbException e) {
					e.printStackTrace();
					ToastUtil.show(Settings.this, R.string.reset_failed);
				}
			} else {
				ToastUtil.startAlert(Settings.this, message);
			}
		};
	};
	public void resetData(View v){
		if(!isLogin()){
			alertNeedAccount();
		}
		else{
			RequestParams params = new RequestParams();
			// The reply is delivered to handler, which does the actual replacement.
			new Uploader(this).baseRequest(Paths.syncData, "sync_data", HttpRequest.HttpMethod.GET, params, handler);
		}


	}
	public void showDataNumbers(View v){
		startActivity(new Intent(this, DataNumbersActivity.class));
	}
	public void clearAll(View v){
		AlertDialog.Builder builder = new MyDialog(this).buildDialog(getString(R.string.danger), getString(R.string.sure_clear));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new FromDb(Settings.this).clearAll();
			}
		});
		builder.show();
	}
	public void backup(View v){
		debug();
		int msg = R.string.backup_success;
		// With remote backup switched on, an account is required and the data go to the server.
		// Otherwise a local backup is made, and the success toast is shown only when toLocal
		// returns true.
		if(Setting.backupRemoteOn(db)){
			if(!isLogin()){
				alertNeedAccount();
			}
			else{
				new BackUp(this).toRemote();
			}
		}
		else if(new BackUp(this).toLocal()){
			ToastUtil.show(this, getString(msg));
		}
	}
	public void debug(){
		// Shows the current access token only while the debug switch is on.
		if(Setting.debugOn(db)){
			ToastUtil.show(this, "Access_token is: " + currentUserToken);
		}
	}
}
