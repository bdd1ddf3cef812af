/*
 * Collects an email address and a message and posts them as form fields to a feedback endpoint.
 * send runs its checks in order (empty email, malformed email, empty content) and shows a toast
 * for the first that fails. Only when all pass does it build the request. The async callback
 * closes the screen on a body of exactly "OK" and otherwise shows a server-error or failure
 * message.
 */
package com.solnotro.daily;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.OtherUtils;
import com.utils.MyValidations;
import com.utils.Paths;
import com.utils.ToastUtil;

public class FeedBack extends BaseActionBar {

	EditText emailED, contentED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		this.menuTitle = R.string.feed_back;
		emailED = (EditText) findViewById(R.id.email);
		contentED = (EditText) findViewById(R.id.content);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public void send(View v) {
		String email = emailED.getText().toString();
		String content = contentED.getText().toString();
		if (email.equals("")) {
			ToastUtil.startAlert(this, getString(R.string.leave_email));
		} else if (!MyValidations.isEmail(email)) {
			ToastUtil.startAlert(this, getString(R.string.bad_email));
		} else if (content.equals("")) {
			ToastUtil.startAlert(this, getString(R.string.leave_content));
		} else {

			RequestParams params = new RequestParams();
			params.addBodyParameter("email", email);
			params.addBodyParameter("content", content);
			// The first argument is the connection timeout, 1000 × 1 = 1000 ms. The user agent is
			// the library default with " EveryMomt-1.0" appended.
			HttpUtils http = new HttpUtils(1000 * 1, OtherUtils.getUserAgent(null) + " EveryMomt-1.0");
			http.send(HttpRequest.HttpMethod.POST, Paths.feedback, params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					int msg = 0;
					// A successful HTTP exchange whose body is anything other than exactly "OK" is
					// still reported as a server exception and leaves the screen open.
					if (responseInfo.result.equals("OK")) {
						msg = R.string.thx_for_feed;
						finish();
					} else {
						msg = R.string.server_exception;
					}
					ToastUtil.show(FeedBack.this, msg);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// The library's failure text is shown as it is, without a string resource.
					ToastUtil.show(FeedBack.this, msg);
				}
			});
		}
	}
}
