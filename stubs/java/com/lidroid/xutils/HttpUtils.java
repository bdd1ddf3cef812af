// A small replacement for xUtils 2 written for this project.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.OtherUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * HttpURLConnection on a background thread; the callback runs on the main thread. POST sends
 * the body parameters as a form (multipart when a File is among them); GET appends them to the
 * url as a query.
 */
public class HttpUtils {
	private final int timeout;
	private final String userAgent;

	public HttpUtils() {
		this(15000, OtherUtils.getUserAgent(null));
	}

	public HttpUtils(int timeoutMs, String userAgent) {
		this.timeout = timeoutMs;
		this.userAgent = userAgent;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, new RequestParams(), callBack);
	}

	/**
	 * Returns nothing, unlike xUtils 2, whose send returns an HttpHandler that can cancel the
	 * request.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		Runnable start = new Runnable() {
			public void run() {
				callBack.onStart();
				new Thread() {
					@Override
					public void run() {
						Runnable done;
						try {
							final String body = request(method, url, params == null ? new RequestParams() : params);
							done = new Runnable() {
								@SuppressWarnings("unchecked")
								public void run() {
									callBack.onSuccess(new ResponseInfo<T>((T) body));
								}
							};
						} catch (final Exception e) {
							done = new Runnable() {
								public void run() {
									callBack.onFailure(e instanceof HttpException ? (HttpException) e
											: new HttpException(e), e.getMessage() != null ? e.getMessage() : e.toString());
								}
							};
						}
						main.post(done);
					}
				}.start();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			start.run();
		else
			main.post(start);
	}

	private String request(HttpMethod method, String url, RequestParams params) throws Exception {
		List<Object[]> ps = params.getBodyParams();
		boolean post = method == HttpMethod.POST, multipart = false;
		for (Object[] p : ps)
			multipart |= p[1] instanceof File;
		if (!post && !ps.isEmpty())
			url += (url.indexOf('?') < 0 ? "?" : "&") + form(ps);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			conn.setRequestProperty("User-Agent", userAgent);
			for (Map.Entry<String, String> h : params.getHeaders().entrySet())
				conn.setRequestProperty(h.getKey(), h.getValue());
			if (post) {
				String boundary = "----xUtils" + System.nanoTime();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
						: "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				try {
					if (!multipart)
						out.write(form(ps).getBytes("UTF-8"));
					else {
						for (Object[] p : ps) {
							String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
							if (p[1] instanceof File)
								head += "; filename=\"" + ((File) p[1]).getName() + "\"\r\nContent-Type: application/octet-stream";
							out.write((head + "\r\n\r\n").getBytes("UTF-8"));
							if (p[1] instanceof File)
								copy(new FileInputStream((File) p[1]), out);
							else
								out.write(p[1].toString().getBytes("UTF-8"));
							out.write("\r\n".getBytes("UTF-8"));
						}
						out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
					}
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			if (code >= 300)
				throw new HttpException(code + " " + conn.getResponseMessage());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String form(List<Object[]> ps) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Object[] p : ps) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(p[0].toString(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1].toString(), "UTF-8"));
		}
		return sb.toString();
	}

	/** Copies in to out and closes in. */
	static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
		} finally {
			in.close();
		}
	}
}
