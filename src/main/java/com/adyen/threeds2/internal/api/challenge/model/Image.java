package com.adyen.threeds2.internal.api.challenge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.adyen.threeds2.internal.result.MessageField;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * The URLs of an image of a challenge, by density.
 */
public final class Image implements Parcelable {

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    private String medium;
    private String high;
    private String extraHigh;

    private Image(String medium, String high, String extraHigh) {
        this.medium = medium;
        this.high = high;
        this.extraHigh = extraHigh;
    }

    /** The image of the field, or null when the message has none. */
    static Image parse(JsonObject json, MessageField field) {
        JsonElement element = json.get(field.getKey());
        if (!(element instanceof JsonObject)) {
            return null;
        }
        JsonObject image = (JsonObject) element;
        return new Image(url(image, "medium"), url(image, "high"), url(image, "extraHigh"));
    }

    private static String url(JsonObject image, String key) {
        JsonElement element = image.get(key);
        return element instanceof JsonPrimitive ? ((JsonPrimitive) element).getContent() : null;
    }

    public String getMedium() {
        return medium;
    }

    public String getHigh() {
        return high;
    }

    public String getExtraHigh() {
        return extraHigh;
    }

    public void clear() {
        medium = null;
        high = null;
        extraHigh = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(medium);
        dest.writeString(high);
        dest.writeString(extraHigh);
    }
}
