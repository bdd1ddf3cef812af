/*
 * Base activity for the app. onCreate loads the login token and user id from the private LOGIN
 * preferences into static fields, which Uploader also reads, and sets isZh from Paths. onPause
 * saves a "background" Setting flag when the app has left the foreground. onResume opens
 * UnlockGesturePasswordActivity when both Setting checks pass. isLogin, logOut, toLogin and
 * alertNeedAccount read or reset the stored token.
 */
package com.solnotro.daily;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.utils.FromDb;
import com.utils.Paths;
import com.utils.ToastUtil;
import com.solnotro.daily.models.Setting;
import com.solnotro.guesture.lock.App;
import com.solnotro.guesture.lock.UnlockGesturePasswordActivity;

import java.util.List;

/**
 * 安卓基础 <br/>
 */
public class BaseActivity extends Activity {
	public static int SELECT_IMAGES_TAG = 1;
	/**
	 * Static, so code without an activity reference, such as Uploader, reads the values last
	 * loaded by any BaseActivity onCreate; logOut resets them to 0 and "".
	 */
	public static int currentUserId;
	public static String currentUserToken;
	private App app;
	public SharedPreferences share;
	public boolean isLogin=false;
	public Paths paths;
	public boolean isZh=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(App) getApplication();
		share = getSharedPreferences("LOGIN", MODE_PRIVATE);
		currentUserToken = share.getString("HAHAHAHA", "");
		currentUserId = share.getInt("UUUUUUID", 0);
		paths=new Paths(this);
		isZh=paths.isZh();
	}
	public Application getApp(){
		return app;
	}
	@Override
	protected void onResume() {
		super.onResume();
		//处理锁屏界面 
        if (Setting.guestureOn(FromDb.db(this))&&Setting.backgroundOff(FromDb.db(this))) { 
            startActivity(new Intent(this, UnlockGesturePasswordActivity.class)); 
        } 
	}
	@Override
	protected void onPause() {
		super.onPause();
		//处理锁屏界面 
        if (isApplicationBroughtToBackground(this)||isBackground(this)) { 
        	DbUtils db=FromDb.db(this);
        	Setting s=Setting.getSettingFromDB(db, "background");
        	s.setBValue(true); 
            try {
				db.saveOrUpdate(s);
			} catch (DbException e) { 
				e.printStackTrace();
			} 
        } 
	}
	/**
     * 程序是否已被切到后台
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested; an empty list returns false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * 判断程序进程是否在后台
     */
    public static boolean isBackground(final Context context) {
        boolean running = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Stops at the first process whose name begins with the package name; the result is
            // true only for IMPORTANCE_BACKGROUND, and false when no process matches.
            if (appProcess.processName.startsWith(context.getPackageName())) {
 
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台", appProcess.importance + "");
                    running = true;
                } else {
                    Log.i("前台", appProcess.importance + "");
                }
                break;
            }
        }
        return running;
    }

	public void back(View view) {
		finish();
	}
	public boolean isLogin(){
		// Needs at least two characters: an empty token, or a one-character token such as "a",
		// counts as logged out.
		if (share.getString("HAHAHAHA", "").length()>1)
			isLogin=true;
		else
			isLogin=false;
		return isLogin; 
	}
	public void logOut(){
		share.edit().putString("HAHAHAHA",  "").commit();
		share.edit().putInt("UUUUUUID",  0).commit();
		currentUserId=0;
		currentUserToken="";
	}
	public void toLogin(){
		if (!isLogin()) {
			ToastUtil.show(this,R.string.need_accout);
			startActivity(new Intent(BaseActivity.this, Login.class));
		}
	}
	public void alertNeedAccount(){
		ToastUtil.show(this, R.string.need_accout);
		startActivity(new Intent(BaseActivity.this, Login.class));
	}
}
