/*
 * Sends GET or form-encoded POST requests to the app's server and hands back the body decoded as
 * UTF-8. postData and getData both end in execute, which builds a new DefaultHttpClient for each
 * request. Its finally block always shuts that client's connection manager down, so no connection
 * outlives the call. Errors are logged under the ServerRequest tag, so to callers a failure looks
 * the same as an empty reply.
 */
package classes.server;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Talks to the app's server. Its address is this machine, on the port that the system property
 * etsy.server.port gives (8080 when unset). Each request returns the response body, or "" when
 * the server can't be reached.
 */
public class ServerRequest {

	public static String getURL() {
		return "http://127.0.0.1:" + System.getProperty("etsy.server.port", "8080") + "/";
	}

	public static String getAppURL() {
		return getURL() + "app/";
	}

	public String postData(String url, List<NameValuePair> params) {
		HttpPost post = new HttpPost(url);
		try {
			// If the parameters can't be encoded, the method returns before any request is sent.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (IOException e) {
			Log.e("ServerRequest", e.toString());
			return "";
		}
		return execute(post);
	}

	public String getData(String url) {
		return execute(new HttpGet(url));
	}

	public String execute(HttpUriRequest request) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			Log.e("ServerRequest", request.getURI() + ": " + e);
			return "";
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
