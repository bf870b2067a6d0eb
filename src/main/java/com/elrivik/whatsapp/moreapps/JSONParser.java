package com.elrivik.whatsapp.moreapps;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a JSON object from a web address.
 */
public class JSONParser {

	/**
	 * GETs the url and parses the body. A failed request is reported as a JSONException, like a
	 * body that is not JSON.
	 */
	public JSONObject makeHttpRequest(String url) throws JSONException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;)
					body.write(buffer, 0, n);
				return new JSONObject(body.toString("UTF-8"));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new JSONException("Request to " + url + " failed: " + e);
		}
	}
}
