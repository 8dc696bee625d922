/*
 * Runs the OkHttp calls behind downloads and uploads and reports through an IManager, consulting
 * check() before each report so nothing is delivered once the caller is destroyed. download
 * streams a response body to a file using a new client per call with 5 s timeouts and an optional
 * network interceptor. upload enqueues a prepared request on ClientBuilder's client and, on
 * response, hops to the JS engine thread to turn the response into a JS object of url, status,
 * headers and body. The overload with checkPermission first asks for READ_EXTERNAL_STORAGE and
 * only then runs the plain upload.
 */
package com.sunmi.android.elephant.upload;

import android.Manifest;

import com.blankj.utilcode.util.GsonUtils;
import com.milelio.common.permission.MaxPermission;
import com.milelio.core.engine.MaxHandler;
import com.milelio.core.engine.MaxThreadGroup;
import com.sunmi.android.elephant.upload.builder.ClientBuilder;
import com.sunmi.android.elephant.upload.config.HttpManager;
import com.sunmi.android.elephant.upload.interfaces.IManager;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpManager {
	/**
	 * Property names of the JS result object built by separateResponse.
	 */
	static String URL = "url";
	static String STATUS = "status";
	static String HEADERS = "headers";
	static String BODY = "body";

	/**
	 * Milliseconds: 5000 ms each for connect, read and write.
	 */
	public final static int TIME_OUT = 5 * 1000;

	public static void download(String url, final IManager callback, Interceptor interceptor, final String saveFileName) {
		final Request request = new Request.Builder()
				.url(url)
				.build();
		// A fresh client per download lets the progress interceptor be added as a network
		// interceptor without affecting other calls.
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
				.readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
				.writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
				.sslSocketFactory(HttpManager.getSslSocketFactory().sSLSocketFactory, HttpManager.getSslSocketFactory().trustManager);
		if (interceptor != null) {
			builder.addNetworkInterceptor(interceptor);
		}

		final Call call = builder.build().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Runs on OkHttp's callback thread; moving the report to the engine thread is left
				// to the IManager.
				if (callback != null && !callback.check()) {
					callback.fail(e.getMessage());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				InputStream is = null;
				byte[] buf = new byte[2048];
				int len;
				FileOutputStream fos = null;
				boolean saved = false;
				String error = null;
				try {
					// A non-2xx status becomes a failure through the catch, e.g. a 404 gives the
					// message "HTTP 404".
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					is = response.body().byteStream();
					// FileOutputStream truncates an existing file at this path.
					fos = new FileOutputStream(saveFileName);
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.flush();
					fos.close();
					is.close();
					saved = true;
				} catch (Exception e) {
					e.printStackTrace();
					error = e.getMessage();
				} finally {
					// Reports exactly once: success(0) only after the whole body was written and
					// both streams closed, otherwise fail with the exception message, which may be
					// null.
					if (callback != null && !callback.check()) {
						if (saved) {
							callback.success(0);
						} else {
							callback.fail(error);
						}
					}
				}
			}
		});
	}

	public static void upload(QuickJSContext context, final Request req, IManager callback) {
		ClientBuilder.getClient().newCall(req).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (callback != null && !callback.check()) {
					callback.fail(e.getMessage());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// onResponse runs on OkHttp's thread, but separateResponse must run on the
				// context's own thread; without a handler no callback is made.
				MaxHandler handler = MaxThreadGroup.getEngineHandler(context.getCurrentThreadId());
				if(handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (context == null) {
								if (!callback.check()) {
									callback.success(null);
								}
								return;
							}
							JSObject jsObject = separateResponse(context, response, callback);
							// A null result, from a destroy or a wrong thread, means success is
							// not called.
							if (jsObject != null && !callback.check()) {
								callback.success(jsObject);
							}
						}
					});
				}
			}
		});
	}

	public static void upload(QuickJSContext context, final Request req, IManager callback, boolean checkPermission) {
		// Wrapped so the plain upload can be deferred until the permission result arrives.
		Runnable finalRunnable = () -> upload(context, req, callback);
		if (checkPermission) {
			MaxPermission.requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new MaxPermission.PermissionCallBack() {
				@Override
				public void isGrant(boolean isGrantAll, List<String> grants, List<String> refuse) {
					if (!isGrantAll) {
						// If any permission is refused, the upload never starts and fail is
						// reported.
						if (callback != null && !callback.check()) {
							callback.fail("permission refused");
						}
						return;
					}
					finalRunnable.run();
				}
			});
		} else {
			finalRunnable.run();
		}
	}

	private static JSObject separateResponse(QuickJSContext context, Response response, IManager callback) {
		// JS objects may be created only on the thread that made the context; elsewhere a JS
		// exception is raised and null returned.
		if (context.getCurrentThreadId() != Thread.currentThread().getId()) {
			context.throwJSException(OkHttpManager.class + " separateResponse must work on the thread which quickJsContext created from");
			return null;
		}
		// check() is repeated between steps so work stops as soon as the caller is destroyed.
		if (callback.check()) {
			return null;
		}
		JSObject result = context.createNewJSObject();
		result.setProperty(URL, response.request().url().toString());
		result.setProperty(STATUS, response.code());
		if (callback.check()) {
			return null;
		}
		// Headers are turned into JSON with Gson and parsed into a JS object.
		JSObject headers = context.parseJSON(GsonUtils.toJson(response.headers()));
		result.setProperty(HEADERS, headers);
		try {
			if (callback.check()) {
				return null;
			}
			// the body can be read only once, so keep its text for the non-JSON case
			String bodyString = response.body().string();
			// If parseJSON returns null the raw text is stored instead; if anything in this block
			// throws, the catch leaves body unset and the result is still returned.
			JSObject jsObject = context.parseJSON(bodyString);
			if (jsObject != null) {
				result.setProperty(BODY, jsObject);
			} else {
				result.setProperty(BODY, bodyString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
