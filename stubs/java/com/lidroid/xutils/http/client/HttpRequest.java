// A small replacement for xUtils 2 written for this project.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	/**
	 * This stub has only GET and POST, while xUtils 2 also has PUT, DELETE, HEAD and others.
	 */
	public enum HttpMethod { GET, POST }
}
