package com.solnotro.daily;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.utils.Paths;
import com.utils.ToastUtil;
import com.utils.Uploader;

/**
 * Logs in with email and password and keeps the returned token and user id.
 */
public class Login extends BaseActionBar {
	private EditText emailEd, passwordEd;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			if (b.getInt("code") == 0) {
				String token = b.getString("access_token");
				int userId = b.getInt("user_id");
				getSharedPreferences(Paths.LOGIN, MODE_PRIVATE).edit()
						.putString(Paths.ACCESS_TOKEN, token)
						.putInt(Paths.USER_ID, userId).commit();
				currentUserId = userId;
				currentUserToken = token;
				ToastUtil.show(Login.this, R.string.operate_ok);
				finish();
			} else {
				String m = b.getString("msg");
				ToastUtil.show(Login.this, m == null || m.isEmpty() ? getString(R.string.login_failed) : m);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		menuTitle = R.string.login_in;
		emailEd = (EditText) findViewById(R.id.email);
		passwordEd = (EditText) findViewById(R.id.password);
	}

	public void login(View v) {
		String email = emailEd.getText().toString();
		String password = passwordEd.getText().toString();
		if (email.isEmpty() || password.isEmpty()) {
			ToastUtil.startAlert(this, getString(R.string.not_finished));
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("email", email);
		params.addBodyParameter("password", password);
		new Uploader(this).baseRequest(Paths.login, Paths.JSON_TYPE_LOGIN, HttpRequest.HttpMethod.POST, params, handler);
	}
}
