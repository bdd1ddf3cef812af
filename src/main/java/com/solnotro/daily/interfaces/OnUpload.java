/*
 * Callback for an upload through xUtils HTTP: it reports progress in bytes, then either the string
 * response or an HttpException with its message.
 */
package com.solnotro.daily.interfaces;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public interface OnUpload {

	/**
	 * 上传进行中
	 * @param total 总大小
	 * @param current 当前大小
	 * @param isUploading 是否在上传
	 */
	void onUploading(long total, long current, boolean isUploading);
	
	/**
	 * 获取到返回信息
	 * @param responseInfo 返回信息
	 */
	void onSuccess(ResponseInfo<String> responseInfo);
	
	/**
	 * 出现错误
	 * @param error 错误
	 * @param msg 错误信息
	 */
	void onFailure(HttpException error, String msg);
}
