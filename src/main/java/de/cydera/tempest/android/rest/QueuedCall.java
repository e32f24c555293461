/*
 * Wraps one JSON POST to a server URL as a RestCallFuture that runs only after launch hands it to
 * an executor. The future's callable calls _executePost, and its response body, or null when there
 * is no network or any error occurs, becomes the future's result. The registered notifier then
 * learns of completion. When isSecure is set, wrapSSL rebuilds the client with a TLS socket
 * factory registered for https on port 443.
 */
package de.cydera.tempest.android.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class QueuedCall {
	Context context;
	String serverUrl;
	String jsonData;
	RestCallFuture future;
	boolean isSecure;
	boolean isLaunched;

	public QueuedCall(Context context, String serverUrl, String json, boolean isSecure, IDoneNotification iNotify) {
		super();
		this.context = context;
		this.jsonData = json;
		this.serverUrl = serverUrl;
		this.isSecure = isSecure;
		future = new RestCallFuture(new Callable<String>() {
			@Override
			public String call() {
				return _executePost(QueuedCall.this.context, QueuedCall.this.serverUrl, QueuedCall.this.jsonData, QueuedCall.this.isSecure);
			}
		});
		// The notifier is registered before the future can be launched, because the future's done
		// hook calls it unconditionally.
		future.registerDoneNotifier(iNotify);
		isLaunched = false;
	}
	
	public void launch(ExecutorService executor) {
		executor.execute(future);
		// The dispatcher checks this flag so that the same future is not handed to the executor
		// twice.
		isLaunched = true;
	}
	
	public String getJSONCall() {
		return jsonData;
	}
	
	public boolean isLaunched() {
		return isLaunched;
	}
	
	public RestCallFuture getFuture() {
		return future;
	}
	
	public boolean isProcessed() {
		return future.isProcessed();
	}
	
	public static String _executePost(Context context, String serverUrl, String json, boolean isEncrypted) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();
		// When there is no active connected network, the method returns null without trying, and
		// the future treats that as failure.
		if (netInfo == null || !netInfo.isConnected()) {
			return null;
		}
		try {
			StringEntity stringEntity = new StringEntity(json, "UTF-8");
			// Chunked transfer encoding sends the body without a precomputed Content-Length.
			stringEntity.setChunked(true);
			HttpClient client = new DefaultHttpClient();
			HttpPost post;
			if (isEncrypted) {
				client = wrapSSL(client);
			}
			post = new HttpPost(serverUrl);
			post.setEntity(stringEntity);
			HttpResponse response = client.execute(post);
			return EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			return null;
		}
	}	
	
	public static HttpClient wrapSSL(HttpClient base) {
		SSLSocketFactory sf = null; 
		SSLContext ctx;
		try {
			ctx = SSLContext.getInstance("TLS");
			// default trust managers verify the server certificate chain
			ctx.init(null, null, null);
			sf = new CyderaSSLSocketFactory(ctx);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = base.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			sr.register(new Scheme("https", sf, 443));
			// The new client shares the original connection manager and parameters, so the https
			// registration above applies to it.
			return new DefaultHttpClient(ccm, base.getParams());
		} catch (Exception e) {
			e.printStackTrace();
			return null;		
		}
	}
	
}
