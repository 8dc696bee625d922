/*
 * Request body for a migration, made Parcelable so it can cross Android component or process
 * boundaries. writeToParcel and the Parcel constructor must handle fields in the same order
 * (tenantCode, storeName, shardingVal, ecoStoreId, host, buildCode, then users), because a Parcel
 * is read back by position. getAppCode builds the same underscore-joined code as MigrateApp.
 */
package com.milelio.shad.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 迁移请求体
 */

public class MigrateAppReq implements Parcelable {

    //租户code
    private String tenantCode;
    //应用code
    private String storeName;
    //应用laf版本号
    private String buildCode;
    //分库键
    private String shardingVal;
    //工贸云storeId
    private String ecoStoreId;
    //迁移的用户信息
    private List<UserInfo> users;
    //迁移时指定的host
    private String host;

    public MigrateAppReq() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field on only one side
     * shifts every later value. users comes back as a new list built with UserInfo.CREATOR.
     */
    public MigrateAppReq(Parcel in) {
        tenantCode = in.readString();
        storeName = in.readString();
        shardingVal = in.readString();
        ecoStoreId = in.readString();
        host = in.readString();
        this.buildCode = in.readString();
        this.users = in.createTypedArrayList(UserInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tenantCode);
        dest.writeString(storeName);
        dest.writeString(shardingVal);
        dest.writeString(ecoStoreId);
        dest.writeString(host);
        dest.writeString(buildCode);
        // writeTypedList accepts a null list, and createTypedArrayList then reads it back as null
        // rather than as an empty list.
        dest.writeTypedList(users);
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * Static creator Android looks up to rebuild instances from a Parcel or to allocate arrays of
     * them.
     */
    public static final Creator<MigrateAppReq> CREATOR = new Creator<MigrateAppReq>() {
        @Override
        public MigrateAppReq createFromParcel(Parcel in) {
            return new MigrateAppReq(in);
        }

        @Override
        public MigrateAppReq[] newArray(int size) {
            return new MigrateAppReq[size];
        }
    };

    public String getAppCode(){
        return this.tenantCode + "_" + this.storeName;
    }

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

    public String getShardingVal() {
        return shardingVal;
    }

    public void setShardingVal(String shardingVal) {
        this.shardingVal = shardingVal;
    }

    public String getEcoStoreId() {
        return ecoStoreId;
    }

    public void setEcoStoreId(String ecoStoreId) {
        this.ecoStoreId = ecoStoreId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public List<UserInfo> getUsers() {
        return users;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
    }

    public String getBuildCode() {
        return buildCode;
    }

    public void setBuildCode(String buildCode) {
        this.buildCode = buildCode;
    }
}
