/*
 * Request describing a call to a named function: environment, tenant instance code, store and
 * project codes, the function name with an untyped argument array, a permission-check flag and the
 * requesting host. It extends ToString and does no parceling or validation; fields start null, and
 * needCheckPermission starts false.
 */
package com.milelio.shad.model;

import com.milelio.shad.common.ToString;

public class ModelFunctionReq extends ToString {

    private String env;
    private String tntInstCode;
    private String storeName;
	private String projectCode;
    private String functionName;
    private Object[] params;

    private boolean needCheckPermission;
	private String requestHost;


	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public String getTntInstCode() {
		return tntInstCode;
	}

	public void setTntInstCode(String tntInstCode) {
		this.tntInstCode = tntInstCode;
	}

    public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public Object[] getParams() {
        return params;
    }

    /**
     * Stores the array reference itself, so later changes to the caller's array show up here;
     * element types are not checked.
     */
    public void setParams(Object[] params) {
        this.params = params;
    }

    public boolean isNeedCheckPermission() {
        return needCheckPermission;
    }

    public void setNeedCheckPermission(boolean needCheckPermission) {
        this.needCheckPermission = needCheckPermission;
    }

    public String getRequestHost() {
		return requestHost;
	}

	public void setRequestHost(String requestHost) {
		this.requestHost = requestHost;
	}
}
