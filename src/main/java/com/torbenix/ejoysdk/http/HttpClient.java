/*
 * Performs one synchronous HTTP or HTTPS request on HttpURLConnection and reports to an
 * HttpResponseHandler in the order onStart, processResponse, onFinish, or onFailure when an error
 * is thrown. Per-request settings come from a JSON params object whose keys override the static
 * defaults for timeouts and redirects. Class-wide static state holds the CA trust managers
 * registered through addCert and one lazily built SSLContext. HTTPS requests use that context only
 * after at least one CA has been added; until then the connection keeps its default socket
 * factory.
 */
package com.torbenix.ejoysdk.http;

import android.util.Log;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public abstract class HttpClient {
	private final static String tag = "ejoysdkHttp";
	final public static String DEFAULT_USER_AGENT = "EjoySDK-http-client";
	/**
	 * 0x4e20 is 20000 ms; a request can override it with the params key connectionTimeout.
	 */
	public static int connectionTimeout = 0x4e20; /* 20 sec */
	/**
	 * Also 20000 ms; a request can override it with the params key dataRetrievalTimeout.
	 */
	public static int dataRetrievalTimeout = 0x4e20; /* 20 sec */
	public static boolean followRedirects = true;
	/**
	 * Built once by createCACertContext and reused for every later HTTPS request.
	 */
	private static SSLContext sslContext = null;
	/**
	 * CA trust managers keyed by the name passed to addCert; null until the first addCert call
	 * with non-empty data.
	 */
	private static Map<String, X509TrustManager> trustManagers = null;

	public void request(HttpRequestMethod method, String url, JSONObject params, byte[] content, HttpResponseHandler handler) {
		// Every URL that is not https goes through the plain HTTP path.
		if (URLUtil.isHttpsUrl(url)) {
			requestHttps(method, url, params, content, handler);
		} else {
			requestHttp(method, url, params, content, handler);
		}
	}

	// https
	private void requestHttps(HttpRequestMethod method, String url, JSONObject params, byte[] content, HttpResponseHandler handler) {
		HttpsURLConnection urlConnection = null;
		try {
		    URL resourceUrl = new URL(url);
			urlConnection = (HttpsURLConnection) resourceUrl.openConnection();

			// Example: params {"connectionTimeout":5000} gives a 5 s connect timeout; without that
			// key the 20 s default applies.
			urlConnection.setConnectTimeout(params.optInt("connectionTimeout", connectionTimeout));
			urlConnection.setReadTimeout(params.optInt("dataRetrievalTimeout", dataRetrievalTimeout));
			urlConnection.setUseCaches(false);
			urlConnection.setInstanceFollowRedirects(params.optBoolean("followRedirects", followRedirects));

			urlConnection.setRequestMethod(method.toString());
			urlConnection.setDoInput(true);

			// Null until a CA has been added, in which case the connection keeps its default
			// socket factory.
			SSLContext sslContext = createCACertContext ();
			if (sslContext != null) {
				SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
				if (sslSocketFactory != null) {
					urlConnection.setSSLSocketFactory(sslSocketFactory);
				}
			}

			// Headers are applied before onStart, so the handler sees the prepared request and can
			// still change it before anything is sent.
			addHeaders(urlConnection, params.optJSONObject("headers"));

			handler.onStart(urlConnection);

			// POST and PUT need non-null content; its length sets Content-Length and fixed-length
			// streaming, so exactly that many bytes must be written.
			if (method == HttpRequestMethod.POST || method == HttpRequestMethod.PUT) {
				urlConnection.setDoOutput(true);
				// Content-Type comes from the top-level params key, not from headers, because
				// addHeaders skips it; optString gives an empty string when the key is missing.
				urlConnection.setRequestProperty("Content-Type", params.optString("Content-Type"));
				urlConnection.setRequestProperty("Content-Length", Long.toString(content.length));
				urlConnection.setFixedLengthStreamingMode(content.length);
				OutputStream os = urlConnection.getOutputStream();
				os.write(content);
			}

			// The handler reads the response; the finally block disconnects as soon as this call
			// and onFinish return, so any response data must be read inside processResponse.
			handler.processResponse(urlConnection);

			handler.onFinish(urlConnection);
		} catch (IOException e) {
			handler.onFailure(e);
		} catch (Throwable t) {
			// Errors that are not IOException also reach onFailure here, with the stack trace
			// printed.
			handler.onFailure(t);
			t.printStackTrace();
		} finally { // clean up
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	// http
	private void requestHttp(HttpRequestMethod method, String url, JSONObject params, byte[] content, HttpResponseHandler handler) {
		HttpURLConnection urlConnection = null;
		try {
		    URL resourceUrl = new URL(url);
			urlConnection = (HttpURLConnection) resourceUrl.openConnection();

			urlConnection.setConnectTimeout(params.optInt("connectionTimeout", connectionTimeout));
			urlConnection.setReadTimeout(params.optInt("dataRetrievalTimeout", dataRetrievalTimeout));
			urlConnection.setUseCaches(false);
			urlConnection.setInstanceFollowRedirects(params.optBoolean("followRedirects", followRedirects));

			urlConnection.setRequestMethod(method.toString());
			urlConnection.setDoInput(true);

			addHeaders(urlConnection, params.optJSONObject("headers"));

			handler.onStart(urlConnection);
			
			if (method == HttpRequestMethod.POST || method == HttpRequestMethod.PUT) {
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty("Content-Type", params.optString("Content-Type"));
				urlConnection.setRequestProperty("Content-Length", Long.toString(content.length));
				urlConnection.setFixedLengthStreamingMode(content.length);
				OutputStream os = urlConnection.getOutputStream();
				os.write(content);
			}
	
			handler.processResponse(urlConnection);
			handler.onFinish(urlConnection);
		} catch (IOException e) {
			handler.onFailure(e);
		} finally { // clean up
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Copies each header except Content-Type, then adds the default User-Agent only if none was
	 * supplied; name comparison is exact and case-sensitive.
	 */
	private void addHeaders(URLConnection urlConnection, JSONObject headers) {
		boolean userAgentAdded = false;
		if (headers != null) {
			for (Iterator<String> i = headers.keys(); i.hasNext();) {
				String name = i.next();
				String value = headers.optString(name);
				if (value != null && !name.equals("Content-Type")) {
					urlConnection.setRequestProperty(name, value);
				}
				if (name.equals("User-Agent")) {
					userAgentAdded = true;
				}
			}
		}

		if (!userAgentAdded) {
			urlConnection.setRequestProperty("User-Agent", DEFAULT_USER_AGENT);
		}
	}

	private static SSLContext createCACertContext() {
		// With no CA added yet, null is returned so the caller keeps the platform default trust.
		if (trustManagers == null || trustManagers.size() == 0) {
			return null;
		}
		if (sslContext == null) {
			try {
				String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
				// A null KeyStore initialises the factory with the system default trust anchors.
				tmf.init((KeyStore) null);

				X509TrustManager defaultTm = null;
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						defaultTm = (X509TrustManager) tm;
						break;
					}
				}
				if (defaultTm == null) {
					Log.e(tag, "defaultTm is null");
					return null;
				}

				final X509TrustManager finalDefaultTm = defaultTm;
				X509TrustManager customTm = new X509TrustManager() {

					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return finalDefaultTm.getAcceptedIssuers();
					}

					@Override
					public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						// The map is read at check time, so CAs added after the context was cached
						// still take part.
						Set<String> keys = trustManagers.keySet();
						boolean ret = false;
						// Each registered manager is tried in HashMap order; the first one that
						// accepts the chain ends the loop, and a rejection just moves on to the
						// next.
						for (String key : keys) {
							try {
								X509TrustManager x509tm = trustManagers.get(key);
								x509tm.checkServerTrusted(chain, authType);
								Log.i(tag, "use custom cert");
								ret = true;
								break;
							} catch (CertificateException e) {
								continue;
							}
						}
						if (!ret) {
							Log.i(tag, "use default cert");
							// Falls back to system trust; a CertificateException from it
							// propagates and fails the handshake.
							finalDefaultTm.checkServerTrusted(chain, authType);
						}
					}

					@Override
					public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						finalDefaultTm.checkClientTrusted(chain, authType);
					}
				};

				SSLContext context = SSLContext.getInstance("TLS");
				// Only customTm is installed, so it handles every server check for connections
				// that use this context.
				context.init(null, new TrustManager[] { customTm }, null);
				sslContext = context;

			} catch (Exception e) {
				// On failure sslContext stays null, so the next call tries to build it again.
				e.printStackTrace();
				Log.e(tag, "createCACertContext fail");
			}
		}

		return sslContext;
	}

	/**
	 * Parses one X.509 certificate from chunk, wraps it in its own trust manager and stores it
	 * under name. Null or empty data and parse errors call onFailure. A name that is already
	 * present only logs and calls neither handler method.
	 */
	public void addCert(String name, byte[] chunk, AddCAHandler handler) {
		if (chunk != null && chunk.length != 0) {
			try {
				if (trustManagers == null) {
					trustManagers = new HashMap<String, X509TrustManager>();
				}
				if (trustManagers.containsKey(name)) {
					Log.i(tag, "duplicate ca");
				} else {
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					ByteArrayInputStream bis = new ByteArrayInputStream(chunk);
					if (bis.available() >= 0) {
						// generateCertificate reads the first certificate in the bytes and accepts
						// DER or PEM encoding.
						Certificate ca = cf.generateCertificate(bis);
						// Create a KeyStore containing our trusted CAs
						String keyStoreType = KeyStore.getDefaultType();
						KeyStore keyStore = KeyStore.getInstance(keyStoreType);
						// Loading with nulls creates an empty in-memory store that will hold only
						// this CA.
						keyStore.load(null, null);
						keyStore.setCertificateEntry("ca", ca);

						// Create a TrustManager that trusts the CAs in our
						// KeyStore
						String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
						TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
						tmf.init(keyStore);

						X509TrustManager x509tm = null;
						for (TrustManager tm : tmf.getTrustManagers()) {
							if (tm instanceof X509TrustManager) {
								x509tm = (X509TrustManager) tm;
								break;
							}
						}

						if (x509tm != null) {
							trustManagers.put(name, x509tm);
							handler.onSuccess();
						} else {
							handler.onFailure();
						}
					} else {
						handler.onFailure();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.onFailure();
			}
		} else {
			handler.onFailure();
		}
	}

}
