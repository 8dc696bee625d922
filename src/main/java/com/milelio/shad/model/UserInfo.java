/*
 * Carries the user's id, name, permission codes and roles across Android processes as a
 * Parcelable. The parcel constructor reads the four fields in exactly the order writeToParcel
 * writes them.
 */
package com.milelio.shad.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The current user whose permission codes and roles model functions see in max.context.user.
 */
@Data
@NoArgsConstructor
public class UserInfo implements Parcelable {
    private String userId;
    private String nickName;
    private List<String> permCodes;
    private List<String> roles;

    protected UserInfo(Parcel in) {
        userId = in.readString();
        nickName = in.readString();
        // A list written as null comes back as null, not as an empty list.
        permCodes = in.createStringArrayList();
        roles = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeStringList(permCodes);
        dest.writeStringList(roles);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so the flags are 0.
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
