/*
 * Sends analytics HTTP requests through a shared Apache HttpClient that is built on first use, and
 * returns the outcome as an HttpUtilsResponse. The http methods merge optional signed credentials
 * with the caller's name/value pairs. They encode the result as a query string for GET or a form
 * body for POST, then read the body only for a 200 reply. Failures never throw; they are folded
 * into the response's statusMessage. MD5 supplies the hex digest used as the request signature,
 * and HttpUtilsResponse turns the stored bytes into a String or JSONObject.
 */
package com.taldetra.mob.android.scheduler.analytics;

import android.content.Context;
import android.util.Log;

import com.taldetra.mob.android.scheduler.Logger;
import com.taldetra.mob.android.scheduler.ui.MetaDataUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

/**
 * Networking helpers: shared HTTP clients and a parameterised GET/POST call.
 */
public class HttpUtils {
	/**
	 * Built on the first getAndroidClient call and then reused by every http request.
	 */
	protected static DefaultHttpClient androidClient = null;
	
	protected static ThreadSafeClientConnManager androidConnectionManager = null;
	
	protected static DefaultHttpClient mozillaClient = null;

	protected static ThreadSafeClientConnManager mozillaConnectionManager = null;

	protected static DefaultHttpClient redirectClient = null;
	
	private static String ANDROID_SCHEDULER_USER_AGENT = "Android (Scheduler/0.6/Milano)";
	
	// meta-data key holding the analytics API key
	private static String ANALYTICS_KEY = "Scheduler.Analytics.apiKey";
	
	private static String ANDROID_USER_AGENT = "Android";
	
	private static String MOZILLA_USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 5.2; en-US; rv:1.9.1.4) Gecko/20091007 Firefox/3.5.4";

	// shared secret mixed into the security code hash
	private static final String DOG = "YOUR_SECURITY_SALT";

	/**
	 * Reassigning the field keeps the first client built, so later calls return that same client
	 * unchanged.
	 */
	public static DefaultHttpClient getAndroidClient() {
		return androidClient = getClientByUserAgent(androidConnectionManager, androidClient, ANDROID_SCHEDULER_USER_AGENT);
	}

	public static DefaultHttpClient getMozillaClient() {
		return mozillaClient = getClientByUserAgent(mozillaConnectionManager, mozillaClient, MOZILLA_USER_AGENT);
	}

	/**
	 * Builds a client whose pool allows 5 connections in total, with 20 s limits on waiting for a
	 * pooled connection, on connecting and on socket reads. A new client is built on every call
	 * where client is null; the getters keep it in their field.
	 */
	private static DefaultHttpClient getClientByUserAgent(ThreadSafeClientConnManager connectionManager, DefaultHttpClient client, String agent) {
		if (client == null) {
			HttpParams httpParams = new BasicHttpParams();
			
			// Pool limits, timeouts, user agent and scheme registry are set only when no manager
			// is passed in. A passed-in manager gets a client whose params carry only the redirect
			// flag. The manager built here stays in this local and reaches the caller only through
			// the client.
			if (connectionManager == null) {				
				ConnManagerParams.setMaxTotalConnections(httpParams, 5);
				ConnManagerParams.setTimeout(httpParams, 20000L);

				// Set connection params
				HttpConnectionParams.setSoTimeout(httpParams, 20000);
				HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
				HttpConnectionParams.setTcpNoDelay(httpParams, true);
				// A linger of 0 makes socket close return without waiting for unsent data.
				HttpConnectionParams.setLinger(httpParams, 0);
				HttpConnectionParams.setSocketBufferSize(httpParams, 1024);
				// With stale checking off, a pooled connection that the server has closed is not
				// tested before reuse.
				HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setUserAgent(httpParams, agent);

				// Ports 80 for http and 443 for https are the defaults used when a URL gives no
				// port.
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				
				schemeRegistry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", SSLSocketFactory
						.getSocketFactory(), 443));

				connectionManager = new ThreadSafeClientConnManager(httpParams,
						schemeRegistry);
			}
			
			HttpClientParams.setRedirecting(httpParams, true);
			
			client = new DefaultHttpClient(connectionManager, httpParams);
		}
		return client;
	}

	public static HttpUtilsResponse http(Context context, String url, boolean usePost, Object... params) {
		return http(context, null, null, usePost, false, url, params);
	}
	
	/**
	 * A non-null appId switches on the signed credentials, and clearBody skips reading a
	 * successful body. A response is returned in every case. If an exception occurs before execute
	 * completes, status stays 0 and statusMessage holds the cause.
	 */
	public static HttpUtilsResponse http(Context context, String appId, String userId, boolean usePost, boolean clearBody, String url, Object... params) {
		HttpUtilsResponse result = new HttpUtilsResponse();
		InputStream instream = null;
		HttpEntity ent = null;
		long startTime = System.currentTimeMillis();
		try {
			DefaultHttpClient client = getAndroidClient();

			// setup and add parameters
			final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			
			// fullUrl is used only for the POST log line; the GET request builds its own URL from
			// pairs.
			StringBuilder fullUrl = new StringBuilder(url);
			fullUrl.append("?");
			HashMap<String, String> param = new HashMap<String, String>();
			
			if(appId != null){
				param.put("apiKey", MetaDataUtils.getString(context, ANALYTICS_KEY, "debug-api-key"));
				param.put("appId", appId);
				param.put("userId", userId);
				long ts = System.currentTimeMillis();
				// The signature hashes appId, userId, the salt and the same ts sent alongside it,
				// so the receiver can recompute it. A null userId contributes the text "null" to
				// the hash, while the userId param itself is dropped below.
				String securityCode = MD5.encode(appId + userId + DOG + String.valueOf(ts));
				param.put("securityCode", securityCode);
				param.put("ts", String.valueOf(ts));
			}
			
			// params are alternating name/value pairs; null values are skipped
			if (params != null) {
				// Each odd index is a value paired with the name before it, e.g. ("page", "home",
				// "n", 3) gives page=home and n=3. An odd-length array leaves its last name
				// unused, and a caller pair overwrites a credential of the same name.
				for (int i=0; i<params.length; i++) {
					if (i % 2 > 0) {
						if (params[i] != null) {
							param.put(params[i-1].toString(), params[i].toString());
						}
					}
				}
			}
			
			// HashMap iteration order is unspecified, so parameter order in the URL or body is not
			// fixed.
			for (final String key : param.keySet()) {
				final String value = param.get(key);
				if (value != null) {
					fullUrl.append(key).append("=").append(URLEncoder.encode(value)).append("&");
					pairs.add(new NameValuePair() {
						public String getName() { return key; }
						public String getValue() { return value; }
					});
				}
			}
			String method = null;
			
			HttpUriRequest req = null;
			if (usePost) {
				HttpPost post = new HttpPost(url);
				req = post;
				// Pairs go in the body as UTF-8 form data, and the request URL is sent without
				// them.
				post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
				Log.d("taldetra-analytics", "POST " + fullUrl);
				method = "POST";
			}
			else {
				StringBuilder GETUrl = new StringBuilder(url);
				if ((pairs != null) && (pairs.size() > 0)) {
					final String format = URLEncodedUtils.format(pairs, "utf-8");
					// A url that already holds "?" gets the pairs appended after "&", otherwise
					// after "?".
					GETUrl.append((url.indexOf("?") < 0 ? "?" + format : "&" + format));					
				}
				Log.d("taldetra-analytics", "GET " + GETUrl);				
				req = new HttpGet(GETUrl.toString());
				method = "GET";
			}
					
			req.setHeader("Accept", "*/*");
			
			HttpResponse response = client.execute(req);
			ent = response.getEntity();
			int status = response.getStatusLine().getStatusCode();

			result.status = status;
			if (status != 200) {
				Logger.log(context, "Http Status: " + status , System.currentTimeMillis(), System.currentTimeMillis(), 0, 0);
			}
			
			// Non-200 responses and clearBody calls leave response null, so getStringResponse
			// throws for them. Their body is consumed, which frees the pooled connection.
			if ((status == 200) && (!clearBody)) {
				instream = ent.getContent();
				
				byte[] buffer = new byte[512];
				int read = 0;
				FastByteArrayOutputStream out = new FastByteArrayOutputStream();
				// read returns -1 at end of stream, which ends the loop; it returns 0 only for a
				// zero-length buffer.
				while ((read = instream.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				out.flush();
				result.response = out.toByteArray();
				out.close();
				instream.close();
				instream = null;

				Log.d("taldetra-analytics", "fetched " + method + " [" + url + "]: " + "download[" + result.getLength() + "] from[" + ent.getContentLength() + "] in " + (System.currentTimeMillis() - startTime) + "ms");
			} else if (ent != null) {
				ent.consumeContent();
			}
			
		} catch (SocketTimeoutException sto) {
			// SocketTimeoutException is not a SocketException, so it needs its own clause. Both
			// must come before the IOException clause, which would otherwise take them.
			result.statusMessage = "Network timeout:" + sto.getMessage();
		} catch (SocketException se) {
			result.statusMessage = "Network timeout:" + se.getMessage();
		} catch (IOException ioe) {
			result.statusMessage = "Connection error:" + ioe.getMessage();
			Log.w("taldetra", "Error executing " + url, ioe);
		} catch (Exception e) {
			result.statusMessage = "Error, please retry later: " + e.getMessage();
			Log.e("taldetra", "Error executing API " + url);
		} finally {
			try {
				if (instream != null) {
					instream.close();
				}
			} catch (IOException ioe) {
				// continue
			}
		}
		return result;
	}

	/**
	 * Helper class to encapsulate all possible different ways of getting back an HTTP facet's payload 
	 * 
	 */
	public static class HttpUtilsResponse {
		public byte[] response = null;
		public int status = 0;
		String statusMessage;
		
		/**
		 * Decodes with the platform default charset. Throws for any call that stored no body,
		 * quoting status and statusMessage.
		 */
		public String getStringResponse() throws Exception {
			if (response == null) {
				throw new Exception("Empty response. Status [" + status + "] Message [" + statusMessage + "]");
			}
			return new String(response);
		}
		
		public JSONObject getJSONObjectResponse() throws Exception {
			return new JSONObject(getStringResponse());
		}
		
		public int getLength() {
			return (response == null ? 0 : (response.length));
		}
	}

	public static class MD5 {
		
		 /**
		  * Adding 256 maps a signed byte to 0..255, and single digits get a leading zero, so every
		  * byte yields two hex characters: -1 becomes 255, "ff", and 5 becomes "05".
		  */
		 public static String asHex (byte[] buf) {
			 StringBuilder strbuf = new StringBuilder();
			 for (int i=0; i < buf.length; i++) {
			     int bt = buf[i];
			     if (bt <0) {
			    	 bt += 256;
			     }
			     
			     String hex = Integer.toHexString(bt);
			     if (hex.length()==1) { 
			    	 hex = "0" + hex;
			     }
			     strbuf.append(hex);
			 }
			 return strbuf.toString();
		 }
		 
		/**
		 * Returns null for null text or when MD5 is unavailable. getBytes uses the platform
		 * default charset, so non-ASCII text may hash differently across devices.
		 */
		public static String encode(String text){
			 MessageDigest md;
			 String result = null;
			if (text != null) {
				try {
					byte[] bytes = text.getBytes();
					md = MessageDigest.getInstance("MD5");
					md.update(bytes);
					result = asHex(md.digest());	
				} catch (NoSuchAlgorithmException e) {
					result = null;
				}
			} 
			return result;
		}
	}
	
}
