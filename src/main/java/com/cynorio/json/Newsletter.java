/*
 * Gson-filled company message that is also Parcelable, so it can be passed between Android
 * components. The Parcel constructor reads id, title, text and readRequired in the same order
 * writeToParcel writes them.
 */
package com.cynorio.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A message from the company to the driver.
 */
public class Newsletter implements Parcelable {

    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("text")
    public String text;

    @SerializedName("read_required")
    public boolean readRequired;

    public Newsletter() {
    }

    protected Newsletter(Parcel in) {
        id = in.readInt();
        title = in.readString();
        text = in.readString();
        // readRequired travels as a byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        readRequired = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeByte(readRequired ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<Newsletter> CREATOR = new Parcelable.Creator<Newsletter>() {
        @Override
        public Newsletter createFromParcel(Parcel source) {
            return new Newsletter(source);
        }

        @Override
        public Newsletter[] newArray(int size) {
            return new Newsletter[size];
        }
    };
}
