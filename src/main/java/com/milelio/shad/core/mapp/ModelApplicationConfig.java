/*
 * Holds the settings of one model application on top of the engine's base config. ModelContainer
 * fills it in two steps: fastjson reads modelConfig.json from the unpacked package into it, then
 * the container overwrites the identity and environment fields and derives serveUTCOffset from the
 * context's area info. The nested Context carries the build code that later reloads send back and
 * copy into the migrate service.
 */
package com.milelio.shad.core.mapp;

import com.milelio.shad.common.ToString;
import com.milelio.shad.core.engine.ApplicationConfig;

public class ModelApplicationConfig extends ApplicationConfig {
	/**
	 * Set from ShadContext.getDbEnv() on every reload, replacing any value read from the package
	 * file.
	 */
	private String dbEnv;

	private String appEnv;

	/**
	 * Set to the same value as appEnv, ShadContext.getAppEnv(), during reload.
	 */
	private String bizEnv;

	private String models;


	private String modelRelation;

	private String currentUser;

	private String currentUserName;

	/**
	 * A freshly parsed config needs a non-null context, because reload reads its areaInfo without
	 * a guard.
	 */
	private Context context;

	/**
	 * Parsed with Integer.parseInt from the first area entry's timeZone string, for example "8"
	 * gives 8. An empty or missing string leaves it null.
	 */
	private Integer serveUTCOffset;

	public String getDbEnv() {
		return dbEnv;
	}

	public void setDbEnv(String dbEnv) {
		this.dbEnv = dbEnv;
	}

	public String getAppEnv() {
		return appEnv;
	}

	public void setAppEnv(String appEnv) {
		this.appEnv = appEnv;
	}

	public String getBizEnv() {
		return bizEnv;
	}

	public void setBizEnv(String bizEnv) {
		this.bizEnv = bizEnv;
	}

	public String getModels() {
		return models;
	}

	public void setModels(String models) {
		this.models = models;
	}

	public String getModelRelation() {
		return modelRelation;
	}

	public void setModelRelation(String modelRelation) {
		this.modelRelation = modelRelation;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	public String getCurrentUserName() {
		return currentUserName;
	}

	public void setCurrentUserName(String currentUserName) {
		this.currentUserName = currentUserName;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Integer getServeUTCOffset() {
		return serveUTCOffset;
	}

	public void setServeUTCOffset(Integer serveUTCOffset) {
		this.serveUTCOffset = serveUTCOffset;
	}

	/**
	 * Deployment metadata for one tenant store. ModelContainer reads only buildCode and areaInfo
	 * from it.
	 */
	public static class Context extends ToString {
		private String nameZh;

		private String name;

		private String tntCode;

		private String storeName;

		/**
		 * Sent as the request build code on the next reload, and copied into the MigrateApp after
		 * a successful migrate config load.
		 */
		private String buildCode;

		private String status;

		private String remark;

		private String resource;

		private String engineVersion;

		/**
		 * Expected to be a JSON array string. An empty array makes getJSONObject(0) throw, which
		 * reload reports as MODEL_PACKAGE_INIT_ERROR.
		 */
		private String areaInfo;

		private String shortCode;

		public String getNameZh() {
			return nameZh;
		}

		public void setNameZh(String nameZh) {
			this.nameZh = nameZh;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTntCode() {
			return tntCode;
		}

		public void setTntCode(String tntCode) {
			this.tntCode = tntCode;
		}

		public String getStoreName() {
			return storeName;
		}

		public void setStoreName(String storeName) {
			this.storeName = storeName;
		}

		public String getBuildCode() {
			return buildCode;
		}

		public void setBuildCode(String buildCode) {
			this.buildCode = buildCode;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public String getResource() {
			return resource;
		}

		public void setResource(String resource) {
			this.resource = resource;
		}

		public String getEngineVersion() {
			return engineVersion;
		}

		public void setEngineVersion(String engineVersion) {
			this.engineVersion = engineVersion;
		}

		public String getAreaInfo() {
			return areaInfo;
		}

		public void setAreaInfo(String areaInfo) {
			this.areaInfo = areaInfo;
		}

		public String getShortCode() {
			return shortCode;
		}

		public void setShortCode(String shortCode) {
			this.shortCode = shortCode;
		}
	}
}
