/*
 * Holds employment settings read from JSON: an array of CompanyInfo entries and a phone mask
 * string. It parcels them as a typed array followed by the string.
 */
package com.cynorio.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EmploymentSettings implements Parcelable {

    @SerializedName("employment_settings")
    public CompanyInfo[] companyInfo = {};

    @SerializedName("phone_mask")
    public String phoneMask;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedArray stores the length and then each CompanyInfo's own fields. The
        // constructor's createTypedArray reads them back through CompanyInfo.CREATOR, so both
        // sides must keep this order.
        dest.writeTypedArray(companyInfo, flags);
        dest.writeString(phoneMask);
    }

    protected EmploymentSettings(Parcel in) {
        this.companyInfo = in.createTypedArray(CompanyInfo.CREATOR);
        this.phoneMask = in.readString();
    }

    public String getPhoneMask() {
        return phoneMask;
    }

    public static final Parcelable.Creator<EmploymentSettings> CREATOR = new Parcelable.Creator<EmploymentSettings>() {
        @Override
        public EmploymentSettings createFromParcel(Parcel source) {
            return new EmploymentSettings(source);
        }

        @Override
        public EmploymentSettings[] newArray(int size) {
            return new EmploymentSettings[size];
        }
    };
}
