package com.autonavi.tbt;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One GET request run by RequestDispatcher: the body is the query string, appended to the URL
 * (which ends with "?"). The reply bytes, as received (gzip when the server packs them), go to the
 * listener's onNetResponse followed by state 1; a failure reports state 2 only. Type and id are
 * handed back so that the listener can tell requests apart.
 */
public class NetRequest implements Runnable {
	private final com.amap.api.navi.i listener;
	private final String url;
	private final Map<String, String> headers;
	private final int type;
	private final int id;
	private final String query;
	private URL target;

	/**
	 * method 0 is GET, the only one used; headers may be null.
	 */
	public NetRequest(final com.amap.api.navi.i listener, final Context context, final String url, final int method, final Map<String, String> headers, final int type, final int id, final byte[] body, final int length) {
		this.listener = listener;
		this.url = url;
		this.headers = headers;
		this.type = type;
		this.id = id;
		this.query = new String(body, 0, length, StandardCharsets.UTF_8);
	}

	void resolve() throws NetException {
		try {
			this.target = new URL(this.url + this.query);
		}
		catch (MalformedURLException ex) {
			throw new NetException(ex);
		}
	}

	@Override
	public void run() {
		try {
			final HttpURLConnection connection = (HttpURLConnection) this.target.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("Accept-Encoding", "gzip");
			if (this.headers != null) {
				for (final Map.Entry<String, String> header : this.headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				this.listener.setNetRequestState(this.type, this.id, 2);
				return;
			}
			final byte[] data;
			try (InputStream in = connection.getInputStream()) {
				data = in.readAllBytes();
			}
			this.listener.onNetResponse(this.type, this.id, data, data.length);
			this.listener.setNetRequestState(this.type, this.id, 1);
		}
		catch (IOException ex) {
			ex.printStackTrace();
			this.listener.setNetRequestState(this.type, this.id, 2);
		}
	}
}
