/*
 * Keeps a process-wide registry of loaded model applications, keyed by
 * ModelUtils.convertAppId(tenant, store). reloadApplication fetches the latest deploy info,
 * downloads and unzips the package into the cache directory, and parses modelConfig.json and
 * migrateConfig.json from WEB-INF. It then re-registers migrate state in ShadContext, initialises
 * the app, saves a recover snapshot and deletes the unpacked files in the background.
 * recoverApplication rebuilds an app from that snapshot without downloading. Migrate state in
 * ShadContext is shared, so the failure paths put back the previous migrate info, build code and
 * offset before rethrowing.
 */
package com.milelio.shad.core.mapp;

import android.app.Application;
import android.util.Log;

import cn.hutool.core.thread.ThreadUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.milelio.common.log.MaxUILogger;
import com.milelio.shad.common.exp.ShadErrorEnum;
import com.milelio.shad.common.exp.ShadException;
import com.milelio.shad.common.util.AssertUtils;
import com.milelio.shad.common.util.FileUtils;
import com.milelio.shad.common.util.ModelUtils;
import com.milelio.shad.core.engine.ShadContext;
import com.milelio.shad.integration.dto.ModelLatestDeployInfoDTO;
import com.milelio.shad.integration.impl.ModelMigrateServiceImpl;
import com.milelio.shad.integration.request.ModelLatestDeployInfoReq;
import com.milelio.shad.model.ApplicationLoadContext;
import com.milelio.shad.model.MigrateApp;
import com.milelio.shad.model.MigrateInfo;
import com.milelio.shad.model.ShadAppRecoverContext;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 终端模型应用管理器
 */
public class ModelContainer {
	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully built container.
	 */
	private static volatile ModelContainer instance;

	/**
	 * Assigned once, before the instance is published. Entries are added only after init or
	 * recover returns.
	 */
	private Map<String, ModelShadApplication> applications;

	private static final int CONNECT_TIME_OUT = 3000;

	/**
	 * Timeout handed to FileUtils.downloadFile for the package download.
	 */
	private static final int READ_TIME_OUT = 600000;

	private ModelContainer() {

	}

	/**
	 * The map is set on a local variable before the volatile field is assigned, so no caller sees
	 * a container with a null map.
	 */
	public static ModelContainer getInstance() {
		if (instance == null) {
			synchronized (ModelManage.class) {
				if (instance == null) {
					ModelContainer container = new ModelContainer();
					container.applications = new ConcurrentHashMap<>();
					instance = container;
				}
			}
		}

		return instance;
	}

	/**
	 * Returns the installed app, or null when needBuildCode is set and the server's latest build
	 * differs from it. Loading the package and configs is one phase and app init is a second; a
	 * failure in either throws ShadException with MODEL_PACKAGE_INIT_ERROR or
	 * MODEL_APPLICATION_INIT_ERROR.
	 */
	public ModelShadApplication reloadApplication(String tntInstCode, String storeName, String env, Application application,
												  ApplicationLoadContext applicationLoadContext) {
		String host = applicationLoadContext.getHost();
		String needBuildCode = applicationLoadContext.getNeedBuildCode();
		String sn = applicationLoadContext.getSn();
		// reload app
		ModelLatestDeployInfoReq modelLatestDeployInfoReq = new ModelLatestDeployInfoReq();

		modelLatestDeployInfoReq.setTenantCode(tntInstCode);

		modelLatestDeployInfoReq.setStoreName(storeName);

		modelLatestDeployInfoReq.setDeviceSn(sn);

		modelLatestDeployInfoReq.setShadVersion(applicationLoadContext.getShadVersion());

		ModelLatestDeployInfoDTO deployInfo = null;

		File appDeployDir = null;

		ModelApplicationConfig applicationConfig = null;

		String appId = ModelUtils.convertAppId(tntInstCode, storeName);

		ModelShadApplication app = applications.get(appId);

		MigrateInfo oldMigrateInfo = null;

		MigrateApp oldMigrateApp = null;

		String oldBuildCode = null;

		Integer oldServeUtcOffset = null;

		// A known app reuses its instance and sends its current build code, or an empty string if
		// it has none; a new app sends no build code.
		if (app == null) {
			app = new ModelShadApplication();
		} else {
			String appBuildCode = app.getAppConfig().getContext() == null ? "" : app.getAppConfig().getContext().getBuildCode();

			modelLatestDeployInfoReq.setBuildCode(StringUtils.isEmpty(appBuildCode) ? "" : appBuildCode);
		}

		MigrateInfo migrateInfo = null;

		try {

			// Locale.ROOT keeps the upper-casing independent of the device locale, so "test"
			// always becomes "TEST".
			modelLatestDeployInfoReq.setEnv(env.toUpperCase(Locale.ROOT));

			MaxUILogger.d(ModelContainer.class.getName(), "shad::>>>>>>>>>> start to download application " + appId);

			deployInfo = ModelMigrateServiceImpl.getInstance().queryLatestDeployInfo(host, modelLatestDeployInfoReq);

			// A blank needBuildCode accepts any build; otherwise a mismatch stops before anything
			// is downloaded.
			if (StringUtils.isNotBlank(needBuildCode) && !StringUtils.equals(deployInfo.getBuildCode(), needBuildCode)) {
				return null;
			}

			MaxUILogger.d(ModelContainer.class.getName(), "shad::>>>>>>>>>> start to load deploy package " + appId);

			// loadDeployFile returns null instead of throwing, so the assert below turns any
			// download or unzip failure into MODEL_PACKAGE_EMPTY.
			appDeployDir = loadDeployFile(tntInstCode, storeName, deployInfo.getDeployPackage(), application);

			MaxUILogger.d(ModelContainer.class.getName(), "shad::>>>>>>>>>> start to load model config " + appId);

			AssertUtils.assertTrue(appDeployDir != null, ShadErrorEnum.MODEL_PACKAGE_EMPTY);

			applicationConfig = loadModelConfig(appDeployDir.getAbsolutePath());

			// These overwrite whatever the package file holds, so the config carries this tenant
			// store's identity and the process environments.
			applicationConfig.setDeployDir(appDeployDir.getAbsolutePath());

			applicationConfig.setTntInstCode(tntInstCode);

			applicationConfig.setAppName(storeName);

			applicationConfig.setAppCode(appId);

			applicationConfig.setBizEnv(ShadContext.getAppEnv());

			applicationConfig.setAppEnv(ShadContext.getAppEnv());

			applicationConfig.setDbEnv(ShadContext.getDbEnv());

			String areaInfo = applicationConfig.getContext().getAreaInfo();

			// Only the first area entry is used.
			String timeZone = JSONObject.parseArray(areaInfo).getJSONObject(0).getString("timeZone");

			applicationConfig.setServeUTCOffset(StringUtils.isNotEmpty(timeZone) ? Integer.parseInt(timeZone) : null);

			// Captured before anything is changed, so both failure paths can restore the previous
			// registration.
			oldMigrateInfo = ShadContext.getMigrateInfo(appId);

			oldMigrateApp = ShadContext.getMigrateService(appId);

			oldBuildCode = oldMigrateApp.getBuildCode();

			oldServeUtcOffset = oldMigrateApp.getServeUTCOffset();

			// load migrate config
			try {
				// 加载迁移配置
				MaxUILogger.d(ModelContainer.class.getName(), "shad::>>>>>>>>>> start to load migrate config " + appId);

				migrateInfo = loadMigrateConfig(appDeployDir.getAbsolutePath());

				migrateInfo.setTenantCode(tntInstCode);

				migrateInfo.setStoreName(storeName);

				// Registration, service init and the stamped build code and offset happen
				// together; if any step throws, the catch reverts all four to the captured values.
				ShadContext.registerConfig(appId, migrateInfo);

				oldMigrateApp.initServices(migrateInfo);

				oldMigrateApp.setBuildCode(applicationConfig.getContext().getBuildCode());

				oldMigrateApp.setServeUTCOffset(applicationConfig.getServeUTCOffset());

			} catch (Exception e) {

				// 恢复旧的迁移配置
				if (oldMigrateInfo != null) {
					ShadContext.registerConfig(appId, oldMigrateInfo);
					oldMigrateApp.initServices(oldMigrateInfo);
					oldMigrateApp.setBuildCode(oldBuildCode);
					oldMigrateApp.setServeUTCOffset(oldServeUtcOffset);
				}

				throw new ShadException(ShadErrorEnum.MODEL_PACKAGE_INIT_ERROR, e);
			}
		} catch (Exception e) {
			Log.e(ModelContainer.class.getName(), "shad::model " + appId + " package init error " + e.getLocalizedMessage());
			e.printStackTrace();
			throw new ShadException(ShadErrorEnum.MODEL_PACKAGE_INIT_ERROR, e);
		}

		try {
			// model app init
			MaxUILogger.d(ModelContainer.class.getName(), "shad::>>>>>>>>>> start to init app " + appId);

			// The returned byte codes go into the snapshot, so recoverApplication can restore
			// without the package.
			List<byte[]> byteCodes = app.init(applicationConfig);

			MaxUILogger.d(ModelContainer.class.getName(), "shad::>>>>>>>>>> finish model installed " + appId);

			// 初始化成功，异步删除部署目录。
			String fullName = appId + "_" + ShadContext.getDbEnv();
			// For recovery to find this snapshot, ModelUtils.convertAppFullName(tenant, store,
			// env) must yield the same string as appId + "_" + db env.
			ShadAppRecoverContext recoverContext = new ShadAppRecoverContext(fullName, applicationConfig, byteCodes, migrateInfo);

			if (deployInfo != null && StringUtils.isNotEmpty(deployInfo.getProbeUri())) {
				ShadContext.getInstance().setProbeUri(deployInfo.getProbeUri());
				recoverContext.setProbeUri(deployInfo.getProbeUri());
			}

			// recoverApplication compares this with its own copy of the literal and reloads when
			// they differ, so the two literals must change together.
			String quickJsVersionName = "2.0.0.20240509";
			recoverContext.setQuickJsVersionName(quickJsVersionName);
			recoverContext.setApplicationLoadContext(applicationLoadContext);

			// Saved before the deploy directory is removed, since recovery uses the snapshot, not
			// the unpacked files.
			ShadAppRecoverContext.saveRecoverContext(application.getApplicationContext(), recoverContext);

			// Deletion runs on a pool thread; a failure there is only logged and does not affect
			// the returned app.
			final File deployDir = appDeployDir;
			ThreadUtil.execute(() -> {
				try {
					FileUtils.deleteDirectory(FileUtils.getFile(deployDir.getAbsolutePath()));
					MaxUILogger.d(ModelContainer.class.getName(), MessageFormat.format(" app {0} deleted ", appId));
				} catch (Exception e) {
					Log.e(ModelContainer.class.getName(), MessageFormat.format("delete app {0} deploy directory failed",
							appId));
				}
			});

			// Published only after init and the snapshot succeed, so a brand-new app that fails is
			// never put in the map.
			applications.put(appId, app);
			MaxUILogger.d(ModelContainer.class.getName(), "shad::<<<<<<<<<< finished reload application " + appId);
			return app;
		} catch (Exception ex) {
			Log.e(ModelContainer.class.getName(), "shad::model " + appId + " application init error " + ex.getLocalizedMessage());
			ex.printStackTrace();
			// 恢复旧的迁移配置
			if (oldMigrateInfo != null) {
				ShadContext.registerConfig(appId, oldMigrateInfo);
				oldMigrateApp.initServices(oldMigrateInfo);
				oldMigrateApp.setBuildCode(oldBuildCode);
				oldMigrateApp.setServeUTCOffset(oldServeUtcOffset);
			}
			throw new ShadException(ShadErrorEnum.MODEL_APPLICATION_INIT_ERROR, ex);
		}
	}

	/**
	 * Returns null when no complete snapshot exists. When the stored engine version string
	 * differs, it runs a full reload instead.
	 */
	public ModelShadApplication recoverApplication(String tntInstCode, String storeName, String env,
												   Application application) {
		String fullName = ModelUtils.convertAppFullName(tntInstCode, storeName, env);

		String appId = ModelUtils.convertAppId(tntInstCode, storeName);

		ShadAppRecoverContext recoverContext = ShadAppRecoverContext.getRecoverContext(application.getApplicationContext(), fullName);

		// All three parts are needed: migrate info to re-register, config for the build code and
		// offset, and byte codes for app.recover.
		if (recoverContext == null || recoverContext.getMigrateInfo() == null || recoverContext.getConfig() == null
				|| recoverContext.getByteCodes() == null) {
			Log.w(ModelContainer.class.getName(), "shad:: can't recovery " + fullName);
			return null;
		}

		String appQuickJsVersionName = recoverContext.getQuickJsVersionName();

		String quickJsVersionName = "2.0.0.20240509";

		// 引擎版本发生变化，先重载/重新加载后返回
		if (!quickJsVersionName.equals(appQuickJsVersionName)) {
			ApplicationLoadContext applicationLoadContext = recoverContext.getApplicationLoadContext();
			// Clearing needBuildCode makes the reload accept whatever build the server reports,
			// instead of returning null on a mismatch.
			applicationLoadContext.setNeedBuildCode("");
			return reloadApplication(tntInstCode, storeName, env, application, applicationLoadContext);
		}

		ModelShadApplication app = applications.get(appId);

		if (app == null) {
			app = new ModelShadApplication();
		}

		if (recoverContext != null && StringUtils.isNotEmpty(recoverContext.getProbeUri())) {
			ShadContext.getInstance().setProbeUri(recoverContext.getProbeUri());
		}

		// Migrate state is restored before app.recover, the same order reloadApplication uses
		// before app.init.
		ShadContext.registerConfig(appId, recoverContext.getMigrateInfo());

		MigrateApp migrateApp = ShadContext.getMigrateService(appId);

		migrateApp.initServices(recoverContext.getMigrateInfo());

		migrateApp.setBuildCode(recoverContext.getConfig().getContext().getBuildCode());

		migrateApp.setServeUTCOffset(recoverContext.getConfig().getServeUTCOffset());

		app.recover(recoverContext.getConfig(), recoverContext.getByteCodes());

		applications.put(appId, app);

		return app;
	}

	/**
	 * Returns null for an app id that was never reloaded or recovered.
	 */
	public ModelShadApplication queryApplication(String appId) {
		return applications.get(appId);
	}

	public void start() {

	}

	/**
	 * A missing file throws APP_CONFIG_NOT_EXISTED, and any read or parse error throws
	 * APP_CONFIG_LOAD_FAILED. The bytes are decoded with the platform default charset, and
	 * fastjson SafeMode disables autoType class resolution.
	 */
	private ModelApplicationConfig loadModelConfig(String appTmpDir) {
		File configFile = FileUtils.file(appTmpDir, "/", "/WEB-INF", "/", "modelConfig.json");

		if (configFile == null || !configFile.exists()) {
			Log.e(ModelContainer.class.getName(), MessageFormat.format("应用配置文件不存在，目录 {0}", appTmpDir));
			throw new ShadException(ShadErrorEnum.APP_CONFIG_NOT_EXISTED);
		}

		try {
			byte[] fileData = FileUtils.readBytes(configFile);
			return JSON.parseObject(new String(fileData, Charset.defaultCharset()), ModelApplicationConfig.class,
					Feature.SafeMode);
		} catch (Exception e) {
			Log.e(ModelContainer.class.getName(), MessageFormat.format("应用配置文件加载失败，目录 {0}", appTmpDir), e);
			throw new ShadException(ShadErrorEnum.APP_CONFIG_LOAD_FAILED);
		}
	}

	/**
	 * Same lookup and error mapping as loadModelConfig, but for WEB-INF/migrateConfig.json parsed
	 * into MigrateInfo.
	 */
	private MigrateInfo loadMigrateConfig(String appTmpDir) {
		File configFile = FileUtils.file(appTmpDir, "/", "/WEB-INF", "/", "migrateConfig.json");

		if (configFile == null || !configFile.exists()) {
			Log.e(ModelContainer.class.getName(), MessageFormat.format("应用漂移配置文件不存在，目录 {0}", appTmpDir));
			throw new ShadException(ShadErrorEnum.APP_CONFIG_NOT_EXISTED);
		}

		try {
			byte[] fileData = FileUtils.readBytes(configFile);
			return JSON.parseObject(new String(fileData, Charset.defaultCharset()), MigrateInfo.class,
					Feature.SafeMode);
		} catch (Exception e) {
			Log.e(ModelContainer.class.getName(), MessageFormat.format("应用配置文件加载失败，目录 {0}", appTmpDir), e);
			throw new ShadException(ShadErrorEnum.APP_CONFIG_LOAD_FAILED);
		}
	}

	/**
	 * Downloads to cache/model/appCode/appShortCode/name and unzips into that folder, returning
	 * the unzip result or null on any failure. The name is the first query value, so for
	 * "?f=pkg.zip&x=1" it is pkg.zip.
	 */
	private File loadDeployFile(String appCode, String appShortCode, String deployPackageUrl, Application application) {
		File deployPackage = null;
		try {
			// app cache file dir
			File cacheDir = application.getCacheDir();
			final URL url = new URL(deployPackageUrl);
			final String query = url.getQuery();
			// A URL with no query, or no "=" in its first item, throws here; the catch turns that
			// into a null return.
			final String[] queryItems = query.split("&");
			final String[] queryVal = queryItems[0].split("=");
			final String queryArgs = queryVal[1];

			StringBuilder builder = new StringBuilder(cacheDir.getAbsolutePath());
			builder.append("/model/").append(appCode).append("/").append(appShortCode);
			String targetUnzipDir = builder.toString();
			String targetFile = builder.append("/").append(queryArgs).toString();
			// Rejects a query value that resolves outside the unzip folder, such as one with "../"
			// segments, before anything is written.
			if (!isInsideDir(new File(targetUnzipDir), new File(targetFile))) {
				throw new ShadException(ShadErrorEnum.DOWNLOAD_FILE_FAILED);
			}

			long fileSize = FileUtils.downloadFile(deployPackageUrl, FileUtils.getFile(targetFile), READ_TIME_OUT);
			// A negative size counts as a failed download.
			if (fileSize >= 0) {
				deployPackage = FileUtils.unzip(targetFile, targetUnzipDir);
			} else {
				throw new ShadException(ShadErrorEnum.DOWNLOAD_FILE_FAILED);
			}
			return deployPackage;
		} catch (Exception e) {
			Log.e(ModelContainer.class.getName(), MessageFormat.format("download file: {0} failed",
					deployPackageUrl), e);
		}

		return deployPackage;
	}

	/**
	 * Canonical paths resolve "." and ".." segments. The trailing separator stops a sibling such
	 * as /a/bc from passing for base /a/b, and the base itself does not count as inside.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath + File.separator);
	}
}
