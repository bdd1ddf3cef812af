// A small replacement for xUtils 2 written for this project.
package com.lidroid.xutils.http;

/**
 * Holds only result, while xUtils 2 also carries statusCode and headers.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
