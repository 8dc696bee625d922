/*
 * Migration result carrying tenant code, store name and build code, made Parcelable so it can be
 * passed between Android components or processes.
 */
package com.milelio.shad.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 迁移返回结果
 */

public class MigrateAppRes  implements Parcelable {

    private String tenantCode;
    private String storeName;
    private String buildCode;

    public MigrateAppRes() {
    }

    /**
     * Reads the three strings in the order writeToParcel writes them: tenantCode, storeName,
     * buildCode; any change must be made on both sides.
     */
    public MigrateAppRes(Parcel in) {
        tenantCode = in.readString();
        storeName = in.readString();
        buildCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tenantCode);
        dest.writeString(storeName);
        dest.writeString(buildCode);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static creator Android looks up to rebuild an instance from a Parcel.
     */
    public static final Creator<MigrateAppRes> CREATOR = new Creator<MigrateAppRes>() {
        @Override
        public MigrateAppRes createFromParcel(Parcel in) {
            return new MigrateAppRes(in);
        }

        @Override
        public MigrateAppRes[] newArray(int size) {
            return new MigrateAppRes[size];
        }
    };

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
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
}
