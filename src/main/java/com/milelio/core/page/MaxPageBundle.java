/*
 * Carries one page's routing data: its router and parent URIs, its parameters with the paramsMD5
 * string, a receive id, an index path, display flags, and an optional child bundle forming a
 * chain. update refreshes an existing bundle in place from a newer one, and recurses down the
 * child chain while both sides have a child.
 */
package com.milelio.core.page;

import android.net.Uri;
import android.os.Bundle;

public class MaxPageBundle {

    public Uri router;
    public boolean keepAlive;
    public boolean pageFullScreenFlag;
    public Uri parentUri;
    public Bundle params;
    private String paramsMD5;
    private int receiveID;
    private String indexPath;
    /**
     * The flags, index path and receive id start at their defaults: false, null and 0.
     */
    public MaxPageBundle(Uri router, Uri parentUri, String paramsMD5, Bundle params) {
        this.router = router;
        this.parentUri = parentUri;
        this.paramsMD5 = paramsMD5;
        this.params = params;
    }

    public MaxPageBundle getChild() {
        return child;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public Bundle getParams() {
        return params;
    }

    public String getParamsMd5() {
        return paramsMD5;
    }

    public Uri getParentUri() {
        return parentUri;
    }

    public int getReceiveID() {
        return receiveID;
    }

    public Uri getRouter() {
        return router;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isPageFullScreenFlag() {
        return pageFullScreenFlag;
    }

    /**
     * Returns this, so a.setChild(b).setChild(c) leaves a with child c; it does not link b to c.
     */
    public MaxPageBundle setChild(MaxPageBundle child) {
        this.child = child;
        return this;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setPageFullScreenFlag(boolean pageFullScreenFlag) {
        this.pageFullScreenFlag = pageFullScreenFlag;
    }

    public void setParams(Bundle params) {
        this.params = params;
    }

    public void setReceiveID(int receiveID) {
        this.receiveID = receiveID;
    }

    private MaxPageBundle child;

    /**
     * Copies only parentUri, paramsMD5, params and receiveID. The router, keepAlive,
     * pageFullScreenFlag, indexPath and the child reference itself are kept. If only the incoming
     * bundle has a child, that child is not adopted.
     */
    public void update(MaxPageBundle bundle) {
        this.parentUri = bundle.parentUri;
        this.paramsMD5 = bundle.paramsMD5;
        this.params = bundle.params;
        this.receiveID = bundle.receiveID;
        if (this.child != null && bundle.child != null) {
            this.child.update(bundle.child);
        }
    }
}
