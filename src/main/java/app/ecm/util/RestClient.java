/*
 * Collects form parameters through AddParam; Execute then POSTs them UTF-8 encoded and keeps the
 * status code and the body for the getters. The static client is created on first use and reused
 * by every instance after that.
 */
package app.ecm.util;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends form parameters to one URL. Every request goes through the shared client, which keeps the
 * session cookie; setting client to null drops the session.
 */
public class RestClient {

	public enum RequestMethod {
		POST
	}

	/**
	 * Static and built on first use; its pooling connection manager lets several threads send
	 * through it at once.
	 */
	public static HttpClient client;

	private String url;
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	private int responseCode;
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void AddParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public void Execute(RequestMethod method) throws Exception {
		HttpPost request = new HttpPost(url);
		request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		if (client == null) {
			client = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		HttpResponse httpResponse = client.execute(request);
		responseCode = httpResponse.getStatusLine().getStatusCode();
		// The body is read in full as text, so the getters work after the exchange ends;
		// getResponse stays null until an Execute succeeds.
		response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponse() {
		return response;
	}
}
