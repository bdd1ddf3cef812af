/*
 * Backs up every stored event to a dated text file on external storage and can then upload that
 * file. The constructor loads all events once, so toLocal and toRemote both work on that snapshot.
 * toRemote writes the local file first and hands its path to the uploader, whose result comes back
 * through the handler as a toast.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.solnotro.daily.R;
import com.solnotro.daily.models.Event;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackUp {

	DbUtils db;
	private List<Event> datas;
	Context ctx;
	String backFileName;

	/**
	 * A failed query or a null result leaves an empty list, so the size checks below never meet
	 * null.
	 */
	public BackUp(Context context) {
		ctx = context;
		db = FromDb.db(ctx);
		try {
			datas = db.findAll(Event.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (datas == null)
			datas = new ArrayList<Event>();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 0 means success; Bundle.getInt also returns 0 when the key is absent.
			int code = msg.getData().getInt("code");
			if (code == 0){
				ToastUtil.show(ctx, R.string.backup_success);
			} else {
				ToastUtil.show(ctx, R.string.backup_failed);
			}
		}
	};

	public boolean toLocal() {
		if (datas.size() == 0){
			ToastUtil.show(ctx, R.string.no_data);
			return false;
		}
		FileUtils fileUtils = new FileUtils();
		String dir = ctx.getString(R.string.app_name);
		fileUtils.creatSDDir(dir);
		// The same date string gives the same name, so an existing file is deleted and recreated
		// rather than appended to.
		String fileName = new MyDate().getDate() + "_EM.txt";
		backFileName = dir + "/" + fileName;
		try {
			if (fileUtils.isFileExist(backFileName)) {
				fileUtils.deleteFileInSDCard(dir, fileName);
			}
			fileUtils.createFileInSDCard(dir, fileName);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		byte[] bytes = FromDb.toJson(datas).getBytes();
		fileUtils.write2SD(dir, fileName, bytes);
		return true;
	}

	public boolean toRemote() {
		if (datas.size() == 0) {
			ToastUtil.show(ctx, R.string.no_data);
			return false;
		}
		toLocal();
		Uploader uploader = new Uploader(ctx);
		uploader.startUploadBackFile(backFileName, handler);
		return true;
	}

	public boolean recovery() {
		if (datas.size() == 0) {
			return false;
		}
		return true;
	}
}
