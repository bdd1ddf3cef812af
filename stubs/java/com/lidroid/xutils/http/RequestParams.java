// A small replacement for xUtils 2 written for this project.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Body parameters (String or File values, in order) and headers for HttpUtils. */
public class RequestParams {
	private final List<Object[]> params = new ArrayList<Object[]>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	/**
	 * This stub has no addQueryStringParameter, so for GET HttpUtils puts these body parameters in
	 * the query instead.
	 */
	public void addBodyParameter(String name, String value) {
		params.add(new Object[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, File file) {
		params.add(new Object[] { name, file });
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public List<Object[]> getBodyParams() {
		return params;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}
}
