package com.bridezo.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request; POST sends the params as a form. The body is read as UTF-8.
 */
public class RESTClient {
	private String url;
	private HTTPVerb verb;
	private Map<String, String> headers = new LinkedHashMap<String, String>();
	private Map<String, String> params = new LinkedHashMap<String, String>();
	private String response;

	public RESTClient(String url, HTTPVerb verb) {
		this.url = url;
		this.verb = verb;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void addParam(String name, String value) {
		params.put(name, value);
	}

	/** The response body, or null until a request has succeeded. */
	public String getResponse() {
		return response;
	}

	/** Sends the request; a failed connection or an error status leaves no response. */
	public void execute() throws Exception {
		// Params are encoded in the order they were added, e.g. a=1 then b="x y" gives
		// "a=1&b=x+y". Only POST sends them.
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		boolean post = verb == HTTPVerb.POST;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(verb.name());
			if (post) {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}
			// Headers are set after Content-Type, so a caller's own Content-Type header replaces
			// the form type.
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (post) {
				connection.setDoOutput(true);
				OutputStream os = connection.getOutputStream();
				os.write(query.toString().getBytes("UTF-8"));
				os.close();
			}
			// HttpURLConnection throws an IOException here for an error status. The catch below
			// then leaves response null.
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			is.close();
			// Set only after the whole body is read, so a read that fails midway keeps the earlier
			// value.
			response = body.toString("UTF-8");
		} catch (IOException e) {
			// no response: the callers fall back (API.getVideoBackgrounds to its cached list)
		} finally {
			connection.disconnect();
		}
	}
}
