/*
 * Fetches a URL with a blocking HTTP GET and parses the reply body as one JSON object. The
 * connection is disconnected on every path, including when reading or parsing throws.
 */
package com.norlano.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Common {

	/**
	 * Sends an HTTP GET to url and returns the reply body read as a JSON object.
	 */
	public static JSONObject callServer(String url) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("GET");
			// getInputStream throws IOException for error statuses (400 and above), so only
			// successful replies reach the parser; the body is decoded as UTF-8 whatever the
			// server declares.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			// readLine strips each line end and it is put back as '\n', so CRLF replies are read
			// as LF.
			while ((line = reader.readLine()) != null) {
				body.append(line).append('\n');
			}
			reader.close();
			return new JSONObject(body.toString());
		} finally {
			connection.disconnect();
		}
	}

}
