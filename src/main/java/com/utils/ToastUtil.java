/*
 * Wraps Toast and the Alert activity: show queues a new long toast per call, showFast reuses one
 * toast, and startAlert opens Alert with the text in the "alert" extra.
 */
package com.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solnotro.daily.modals.Alert;

/**  
 * 在界面上显示信息的toast的工具类 <br/>
 */
public class ToastUtil {

	private static Toast fast;

	/**
	 * 显示字符串信息
	 */
	public static void show(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示数字id指向的字符串信息
	 */
	public static void show(Context context, int info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	/**
	 * 禁止队列的快速显示
	 */
	public static void showFast(Context context, String text) {
		// One static toast is built from the first context passed and afterwards only gets new
		// text, so rapid calls replace the message instead of queueing.
		if (fast == null) {
			fast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			fast.setText(text);
			fast.setDuration(Toast.LENGTH_SHORT);
		}
		fast.show();
	}

	/**
	 * 提醒输出，点击关闭
	 * 
	 * */
	public static void startAlert(Context ctx, String content, int background) {
		Intent intent = new Intent();
		intent.putExtra("alert", content);
		// Only this overload sends the "background" int extra.
		intent.putExtra("background", background);
		intent.setClass(ctx, Alert.class);
		ctx.startActivity(intent);
	}
	/**
	 * 提醒输出，点击关闭
	 * 
	 * */
	public static void startAlert(Context ctx, String content) {
		Intent intent = new Intent();
		intent.putExtra("alert", content);
		intent.setClass(ctx, Alert.class);
		ctx.startActivity(intent);
	}
}
