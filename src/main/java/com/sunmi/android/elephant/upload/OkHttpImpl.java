/*
 * Implements IOkHttp upload and download for script callers. Both methods validate input first and
 * report a problem by posting to the engine handler for the context's thread, where onError is
 * called or, if there is no onError or the script side is destroyed, a QuickJSException is thrown
 * on that thread. upload builds a multipart POST from body fields, files and form fields and
 * starts it through UploadBuilder; download works out a destination under a prefix or the external
 * cache dir and starts it through DownloadBuilder with an interceptor that reports progress. Every
 * call back into JS is posted to the engine handler and skipped once checkDestroy reports a global
 * destroy.
 */
package com.sunmi.android.elephant.upload;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.milelio.core.engine.MaxHandler;
import com.milelio.core.engine.MaxThreadGroup;
import com.sunmi.android.elephant.upload.builder.DownloadBuilder;
import com.sunmi.android.elephant.upload.builder.UploadBuilder;
import com.sunmi.android.elephant.upload.config.LocalMedia;
import com.sunmi.android.elephant.upload.config.ProgressResponseBody;
import com.sunmi.android.elephant.upload.interfaces.IManager;
import com.sunmi.android.elephant.upload.interfaces.IOkHttp;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;
import com.whl.quickjs.wrapper.QuickJSException;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpImpl implements IOkHttp {

	@Override
	public void upload(QuickJSContext quickJSContext, String url, String mediaType, String keyName,
			HashMap<String, String> header, HashMap<String, String> body, HashMap<String, String> form,
			List<LocalMedia> fileData, JSFunction onSuccess, JSFunction onError, UploadModule.CheckDestroy checkDestroy) {



		// The handler belongs to the thread that created the JS context, so all JS functions below
		// run on that thread.
		MaxHandler handler = MaxThreadGroup.getEngineHandler(quickJSContext.getCurrentThreadId());
		if (StringUtils.isEmpty(url)) {
			handler.post(() -> {
				if (onError != null && !checkDestroy.isGlobalDestroy()) {
					onError.call("url cannot be empty");
				} else {
					// The throw happens inside the posted runnable on the engine thread, not in
					// this method's caller.
					throw new QuickJSException("url cannot be empty");
				}
			});
			return;
		}
		// At least one form entry is required, even though body and fileData may be empty.
		if (form == null || form.size() == 0) {
			handler.post(() -> {
				if (onError != null && !checkDestroy.isGlobalDestroy()) {
					onError.call("form cannot be empty");
				} else {
					throw new QuickJSException("form cannot be empty");
				}
			});
			return;
		}
		FormBody.Builder formBuilder = new FormBody.Builder();
		if (body != null) {
			// Body entries are url-encoded into one FormBody, which becomes the first multipart
			// part with no headers.
			for (String key : body.keySet()) {

				formBuilder.add(key, body.get(key));

			}

		}
		FormBody value = formBuilder.build();
		MultipartBody.Builder builder = new MultipartBody.Builder()
				.addPart(value).setType(MultipartBody.FORM);
		// fileData is iterated directly, so it must be non-null; an empty list just adds no file
		// parts.
		for (LocalMedia file : fileData) {
			File fileFile = new File(file.getRealPath());
			String suffix;
			if (StringUtils.isEmpty(mediaType)) {
				//获取文件后缀名
				int pos = fileFile.getName().lastIndexOf('.');
				suffix = pos > 0 ? fileFile.getName().substring(pos + 1) : "*";
				suffix = "image/" + suffix.toLowerCase();
			}else{
				suffix = mediaType;
			}

			if(StringUtils.isEmpty(keyName)){
				// Every file part shares this field name, defaulting to "uploadFile".
				keyName = "uploadFile";
			}
			String finalKeyName = keyName;

			RequestBody fileBody = RequestBody.create(fileFile, MediaType.parse(suffix));
			// The part's filename is the full real path, not just the file name.
			builder.addFormDataPart(finalKeyName, file.getRealPath(), fileBody);
		}
		if (form != null) {
			for (String key : form.keySet()) {
				builder.addFormDataPart(key, form.get(key));
			}
		}

		Request request = createRequestBuilder(url, header)
				.post(builder.build())
				.build();

		// Without write-storage permission the upload stops here and the error is reported.
		if (ActivityCompat.checkSelfPermission(Utils.getApp().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			handler.post(() -> {
				if (onError != null && !checkDestroy.isGlobalDestroy()) {
					onError.call("permission denied");
				} else {
					throw new QuickJSException("permission denied");
				}
			});
			return;
		}
		// The IManager bridges results back: success and fail are posted to the engine handler,
		// and check lets the lower layer stop reporting once the script side is destroyed.
		UploadBuilder.newBuilder()
				.context(quickJSContext)
				.req(request)
				.result(new IManager() {
					@Override
					public void success(Object jsObject) {
						if (onSuccess == null) {
							return;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Re-checked on the engine thread because a destroy can happen
								// between posting and running.
								if (!checkDestroy.isGlobalDestroy()) {
									onSuccess.call(jsObject);
								}
							}
						});
					}

					@Override
					public boolean check() {
						return checkDestroy.isGlobalDestroy();
					}

					@Override
					public void fail(Object error) {
						if (onError == null) {
							return;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (!checkDestroy.isGlobalDestroy()) {
									onError.call(error);
								}
							}
						});
					}
				})
				.start();

	}

	@Override
	public void download(QuickJSContext quickJSContext, Context context, String url, String prefix,
			String name, boolean rewrite, JSFunction onSuccess, JSFunction onError, UploadModule.CheckDestroy checkDestroy) {
		MaxHandler handler = MaxThreadGroup.getEngineHandler(quickJSContext.getCurrentThreadId());
		if (StringUtils.isEmpty(url)) {
			handler.post(() -> {
				if (onError != null && !checkDestroy.isGlobalDestroy()) {
					onError.call("url cannot be empty");
				} else {
					throw new QuickJSException("url cannot be empty");
				}
			});
			return;
		}

		if (StringUtils.isEmpty(name)) {
			handler.post(() -> {
				if (onError != null && !checkDestroy.isGlobalDestroy()) {
					onError.call("name cannot be empty");
				} else {
					throw new QuickJSException("name cannot be empty");
				}
			});
			return;
		}

		String baseDir = TextUtils.isEmpty(prefix) ? context.getExternalCacheDir().getAbsolutePath() : prefix;
		// Rejects names that resolve outside baseDir, such as "../x.txt"; "." resolves to baseDir
		// itself and is rejected too.
		if (!isInsideDir(baseDir, name)) {
			handler.post(() -> {
				if (onError != null && !checkDestroy.isGlobalDestroy()) {
					onError.call("name is invalid");
				} else {
					throw new QuickJSException("name is invalid");
				}
			});
			return;
		}

		// With a prefix, an existing file is kept when rewrite is false and deleted first when
		// true; without a prefix no existence check is made.
		if (!TextUtils.isEmpty(prefix)) {
			if (!rewrite) {
				if (FileUtils.isFileExists(prefix + File.separator + name)) {
					// Returns with no callback at all, so the script hears nothing for an already
					// existing file.
					return;
				}
			} else {
				if (FileUtils.isFileExists(prefix + File.separator + name)) {
					FileUtils.delete(prefix + File.separator + name);
				}
			}
			//判断文件夹是否存在，如果不存在则新建文件夹
			FileUtils.createOrExistsDir(prefix);
		}

		// Used only when prefix is empty; otherwise the destination is prefix plus name.
		String dest = context.getExternalCacheDir().getAbsolutePath();

		DownloadBuilder.newBuilder()
				.url(url)
				.dest(TextUtils.isEmpty(prefix) ? dest + "/" + name : prefix + "/" + name)
				.progress(chain -> {
					// The interceptor wraps the response body so that reading it reports progress.
					// onSuccess receives each report as {current, total, done}; success below is
					// empty, so scripts learn of completion only through these reports.
					Response originalResponse = chain.proceed(chain.request());
					return originalResponse.newBuilder()
							.body(new ProgressResponseBody(
									originalResponse.body(),
									(currentBytes, contentLength, done) -> {
										if (onSuccess != null && !checkDestroy.isGlobalDestroy()) {
											handler.post(new Runnable() {
												@Override
												public void run() {
													JSObject result = quickJSContext.createNewJSObject();
													result.setProperty("current", currentBytes);
													result.setProperty("total", contentLength);
													result.setProperty("done", done);
													// Destroy is checked again on the engine thread; the
													// object is released only after onSuccess has been
													// called.
													if (checkDestroy.isGlobalDestroy()) {
														return;
													}
													onSuccess.call(result);
													result.release();
												}
											});
										}
									}))
							.build();
				})
				.result(new IManager() {
					@Override
					public void success(Object o) {
					}

					@Override
					public boolean check() {
						return checkDestroy.isGlobalDestroy();
					}

					@Override
					public void fail(Object o) {
						if (onError == null) {
							return;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (!checkDestroy.isGlobalDestroy()) {
									onError.call(o);
								}
							}
						});
					}
				})
				.start();
	}

	/**
	 * Canonical paths resolve ".." and symlinks; comparing against base plus a separator keeps
	 * "/data/cache2" from counting as inside "/data/cache". An IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String name) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(baseDir, name).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/**
	 * Entries with null values are skipped; the headers replace any defaults on the new builder.
	 */
	private Request.Builder createRequestBuilder(String url, HashMap<String, String> header) {
		Headers.Builder headerBuild = new Headers.Builder();
		if (header != null) {
			for (String key : header.keySet()) {
				if (header.get(key) != null) {
					headerBuild.add(key, header.get(key));
				}
			}
		}
		return new Request.Builder().url(url).headers(headerBuild.build());
	}
}
