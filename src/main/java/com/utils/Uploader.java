/*
 * Sends records, images and the sync file to Paths.syncFile as multipart requests and hands each
 * reply to JSONHandler. Every public start method fills RequestParams and calls baseRequest with
 * its own jtype. baseRequest adds the stored token and shows a progress dialog until the response
 * arrives. The caller's Handler is passed through to JSONHandler unchanged.
 */
package com.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.OtherUtils;
import com.solnotro.daily.BaseActivity;
import com.solnotro.daily.R;
import com.solnotro.daily.models.Common;
import com.solnotro.daily.models.Event;
import com.solnotro.daily.models.Setting;

import java.io.File;
import java.util.List;

/**
 * 上传图片文件和文本 <br/>
 */
public class Uploader {
	String jtype;
	// dialog
	ProgressDialog progress;
	Common e = null;
	List<Event> es = null;
	public Context ctx;
	public DbUtils db;
	public Uploader(Context ctx) {
		this.ctx = ctx;
		db = FromDb.db(ctx);
	}

	/** 上传 */
	public void startUpload(Common obj, Handler handler) {
		List<String> filePaths = obj.getImagesList();
		e = obj;
		RequestParams params = new RequestParams();
		params.addBodyParameter("esize", "1");
		params.addBodyParameter("bean0", obj.toString());
		// Paths that contain "sync", or that name no existing file, are sent as plain text; the
		// others are sent as file parts. Example: an existing "/sdcard/a.jpg" and "sync/b.jpg"
		// give file0 as a file and file1 as the string.
		for (int i = 0; i < filePaths.size(); i++) {
			String filePath = filePaths.get(i);
			File f = new File(filePath);
			if (filePath.contains("sync") || !f.exists())
				params.addBodyParameter("file" + i, filePath);
			else
				params.addBodyParameter("file" + i, new File(filePath));
		}
		baseRequest(Paths.syncFile, "upload_event_image", HttpRequest.HttpMethod.POST,
				params, handler);
	}

	/** 上传多个Event */
	public void startUpload(List<Event> allSyncs, Handler handler) {
		RequestParams params = new RequestParams();
		// Fields are numbered per record, bean0 to bean(n-1), with file{i}_{j} for image j of
		// record i; an empty list sends only esize 0, and field e ends up holding the last record.
		params.addBodyParameter("esize", allSyncs.size() + "");
		for (int i = 0; i < allSyncs.size(); i++) {
			Common obj = allSyncs.get(i);
			List<String> filePaths = obj.getImagesList();
			e = obj;
			params.addBodyParameter("bean" + i, obj.toString());
			for (int j = 0; j < filePaths.size(); j++) {
				String filePath = filePaths.get(j);
				File f = new File(filePath);
				if (filePath.contains("sync") || !f.exists())
					params.addBodyParameter("file" + i + "_" + j, filePath);
				else
					params.addBodyParameter("file" + i + "_" + j, new File(
							filePath));
			}
		}
		baseRequest(Paths.syncFile, "upload_events_image", HttpRequest.HttpMethod.POST,
				params, handler);
	}

	/** 上传同步文件 */
	public void startUploadBackFile(String filePath, Handler handler) {
		RequestParams params = new RequestParams();
		// filePath is taken as relative to the external storage root.
		String s = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + filePath;
		File f = new File(s);
		if (Setting.debugOn(db))
			ToastUtil.show(ctx, s);
		params.addBodyParameter("file", f);
		baseRequest(Paths.syncFile, "upload_sync_file", HttpRequest.HttpMethod.POST,
				params, handler);
	}

	/** 下载同步文件 */
	public void startDownloadBackFile(Handler handler) {
		RequestParams params = new RequestParams();
		baseRequest(Paths.syncFile, "download_syn_file", HttpRequest.HttpMethod.GET,
				params, handler);
	}

	/** 公共请求 */
	public void baseRequest(String url, final String jtype, HttpRequest.HttpMethod method,
			RequestParams params, final Handler handler) {
		this.jtype = jtype;
		params.setHeader("header_from", "android");
		// The token comes from BaseActivity's static field: whatever the last onCreate loaded, or
		// "" after logOut.
		params.addBodyParameter("token", BaseActivity.currentUserToken);
		// Timeout of 5000 ms, and the default user agent with a suffix appended.
		HttpUtils http = new HttpUtils(5000,
				OtherUtils.getUserAgent(null) + " EveryMomt-1.0");
		http.send(method, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// One dialog per Uploader is created on first use and reused across requests; it
				// is dismissed on both success and failure.
				if (progress == null) {
					progress = new ProgressDialog(ctx);
				}
				progress.show();
				progress.setCanceledOnTouchOutside(false);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("返回的JSON: ", jtype + ": " + responseInfo.result);
				progress.dismiss();
				// Passes the final jtype parameter rather than the field, so a later request on
				// this Uploader cannot change the jtype this reply is handed with.
				new JSONHandler(ctx, responseInfo.result, handler, jtype)
						.parseJSON();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progress.dismiss();
				ToastUtil.show(ctx, R.string.server_exception);
			}
		});
	}
}
