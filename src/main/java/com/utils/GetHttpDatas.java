/*
 * Sends one HTTP GET as soon as it is constructed and passes the reply to the Context that created
 * it. The callback wraps the body, or a fixed failure string, in a Message under the key msg. The
 * handler shows failures as a toast, or parses the JSON and hands it to the matching activity.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solnotro.daily.DataNumbersActivity;
import com.solnotro.daily.EventActivity;
import com.solnotro.daily.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetHttpDatas {

	private HttpUtils http = new HttpUtils();

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		@SuppressLint("DefaultLocale")
		public void handleMessage(Message msg) {
			String text = msg.getData().getString("msg");
			// getClass().toString() yields "class " followed by the full name, which the pattern
			// below matches by suffix.
			String className = instance.getClass().toString();
			// The failure string sent by onFailure contains 失败, so connection errors land here
			// too.
			if (text.contains("失败") || text.toLowerCase().contains("fail")) {
				ToastUtil.show(instance, text);
			} else {
				try {
					JSONTokener jsonParser = new JSONTokener(text);
					// Only classes whose names end in these words are parsed. The reply must be a
					// JSON object with a "data" array and a "msg" string. Otherwise a server
					// error is shown.
					if (className.matches("(.*)(Event|EventActivity|SystemLog|State|DataNumbersActivity)+")) {
						JSONObject oj = (JSONObject) jsonParser.nextValue();
						JSONArray data = oj.getJSONArray("data");
						String http_msg = oj.getString("msg");
						// Names matched above other than these two are parsed, but nothing is done
						// with the result.
						if (className.contains("DataNumber")) {
							((DataNumbersActivity) instance).doDataWithMsg(http_msg, data);
						} else if (className.contains("EventActivity")){
							((EventActivity) instance).parseTypes(data);
						}
					}
				} catch (JSONException | ClassCastException e) {
					e.printStackTrace();
					ToastUtil.show(instance, R.string.server_exception);
				}
			}
		}
	};
	private Context instance;

	public GetHttpDatas(Context activity, String url) {
		RequestParams ps = new RequestParams();
		// instance must be set before sendHttp, since the handler reads it when the reply arrives.
		instance = activity;
		sendHttp(url, ps, HttpRequest.HttpMethod.GET);
	}
	/** 向服务器发送请求 */
	public void sendHttp(String url, RequestParams params,
			HttpRequest.HttpMethod method) {
		http.send(method, url, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						bundleMsg(responseInfo.result);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						bundleMsg("连接失败");
					}
				});
	}

	/** 携带信息通知主线程 */
	public void bundleMsg(String msg) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		message.setData(bundle);
		myHandler.sendMessage(message);
	}
}
