/*
 * Holds app-level settings that Gson fills from JSON through the @SerializedName keys, and carries
 * them between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, because a Parcel stores values by position, not by name.
 */
package com.cynorio.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppConfig implements Parcelable {

    @SerializedName("app_version")
    public int appVersion;

    @SerializedName("server")
    public String server;

    @SerializedName("port")
    public int port;

    @SerializedName("release_notes")
    public String releaseNotes;

    @SerializedName("app_url")
    public String appUrl;

    @SerializedName("update_required")
    public boolean requireUpdate;

    @SerializedName("web_server")
    public String webServer;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.appVersion);
        dest.writeString(this.server);
        dest.writeInt(this.port);
        dest.writeString(this.releaseNotes);
        dest.writeString(this.appUrl);
        // The flag is stored as one byte, 1 for true and 0 for false, and the constructor reads
        // any non-zero byte back as true.
        dest.writeByte(this.requireUpdate ? (byte) 1 : (byte) 0);
        dest.writeString(this.webServer);
    }

    public AppConfig() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; swapping two reads of the same
     * type would silently mix up those fields.
     */
    protected AppConfig(Parcel in) {
        this.appVersion = in.readInt();
        this.server = in.readString();
        this.port = in.readInt();
        this.releaseNotes = in.readString();
        this.appUrl = in.readString();
        this.requireUpdate = in.readByte() != 0;
        this.webServer = in.readString();
    }

    /**
     * Android finds this static CREATOR by name to rebuild an AppConfig from a Parcel and to
     * allocate typed arrays of it.
     */
    public static final Parcelable.Creator<AppConfig> CREATOR = new Parcelable.Creator<AppConfig>() {
        @Override
        public AppConfig createFromParcel(Parcel source) {
            return new AppConfig(source);
        }

        @Override
        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };
}
