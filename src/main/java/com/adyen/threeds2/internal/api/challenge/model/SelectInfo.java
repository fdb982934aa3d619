package com.adyen.threeds2.internal.api.challenge.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a select challenge: the name sent back, and the value shown.
 */
public final class SelectInfo implements Parcelable {

    public static final Creator<SelectInfo> CREATOR = new Creator<SelectInfo>() {
        @Override
        public SelectInfo createFromParcel(Parcel in) {
            return new SelectInfo(in.readString(), in.readString());
        }

        @Override
        public SelectInfo[] newArray(int size) {
            return new SelectInfo[size];
        }
    };

    private final String name;
    private final String value;

    SelectInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SelectInfo && name.equals(((SelectInfo) o).name) && value.equals(((SelectInfo) o).value);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + value.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }
}
