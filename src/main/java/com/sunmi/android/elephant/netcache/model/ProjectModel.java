/*
 * Wraps the list of per-service cache strategies under requestCache. The list reference is stored
 * and returned as given and stays null until set.
 */
package com.sunmi.android.elephant.netcache.model;

import java.util.List;

public class ProjectModel {

    private List<CacheStrategyModel> requestCache;

    public List<CacheStrategyModel> getRequestCache() {
        return requestCache;
    }

    public void setRequestCache(List<CacheStrategyModel> requestCache) {
        this.requestCache = requestCache;
    }


}
