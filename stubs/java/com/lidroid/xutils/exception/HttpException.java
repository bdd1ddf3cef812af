// A small replacement for xUtils 2 written for this project.
package com.lidroid.xutils.exception;

/**
 * This stub keeps no status code, while xUtils 2's HttpException has getExceptionCode.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
