/*
 * Holds one sample image of a photo-control task as Gson reads it from JSON, and carries it
 * between Android components as a Parcelable.
 */
package com.cynorio.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A sample image of a photo-control task and the driver's photo for it (null until sent).
 */
public class PhotoControlImage implements Parcelable {

    @SerializedName("image_id")
    public int imageId;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("sent_by_driver_image_url")
    public String sentByDriverImageUrl;

    public PhotoControlImage() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: the int, then the two strings.
     * Changing one order without the other swaps values silently.
     */
    protected PhotoControlImage(Parcel in) {
        imageId = in.readInt();
        imageUrl = in.readString();
        sentByDriverImageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imageId);
        dest.writeString(imageUrl);
        dest.writeString(sentByDriverImageUrl);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild the object from a parcel, so it must
     * stay public static final. PhotoControlTask also uses it to rebuild its image array.
     */
    public static final Parcelable.Creator<PhotoControlImage> CREATOR = new Parcelable.Creator<PhotoControlImage>() {
        @Override
        public PhotoControlImage createFromParcel(Parcel source) {
            return new PhotoControlImage(source);
        }

        @Override
        public PhotoControlImage[] newArray(int size) {
            return new PhotoControlImage[size];
        }
    };
}
