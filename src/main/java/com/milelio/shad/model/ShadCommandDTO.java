/*
 * Carries an action name and a content map across Android processes as a Parcelable. The parcel
 * constructor must read the fields in the same order that writeToParcel writes them.
 */
package com.milelio.shad.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A remote command for the engine (pause, restart, redeploy) with its content; the return code is
 * written back into the content.
 */
@Data
@NoArgsConstructor
public class ShadCommandDTO implements Parcelable {
    private String action;
    private Map<String, Object> content;

    protected ShadCommandDTO(Parcel in) {
        action = in.readString();
        // The map is read with this class's class loader, which the parcel uses for any Parcelable
        // values inside it.
        content = in.readHashMap(getClass().getClassLoader());
    }

    /**
     * Takes a raw Map and stores it unchecked. Because a setter with this name exists, Lombok does
     * not generate its own.
     */
    public void setContent(Map content) {
        this.content = content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeMap(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShadCommandDTO> CREATOR = new Creator<ShadCommandDTO>() {
        @Override
        public ShadCommandDTO createFromParcel(Parcel in) {
            return new ShadCommandDTO(in);
        }

        @Override
        public ShadCommandDTO[] newArray(int size) {
            return new ShadCommandDTO[size];
        }
    };
}
