/*
 * Shows the message passed in the launching intent, optionally tinted with a background color
 * taken from the intent, and stays open until the confirm control calls sure.
 */
package com.solnotro.daily.modals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnotro.daily.R;

public class Alert extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.alert);
    	TextView content = (TextView)findViewById(R.id.content);
    	LinearLayout layout = (LinearLayout)findViewById(R.id.alert_layout);
    	Intent intent = getIntent();
    	content.setText(intent.getStringExtra("alert"));
    	int ps = intent.getIntExtra("background", 0);//0 表示不设置背景色
    	if(ps != 0)
    		layout.setBackgroundColor(ps);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
       // Consumes every touch the views do not handle, so only sure closes this screen.
       return true;
	}
	
	public void sure(View v) {
		this.finish();
	}
}
