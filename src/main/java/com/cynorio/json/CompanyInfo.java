/*
 * Gson-filled company entry that also implements Parcelable so it can travel inside
 * EmploymentSettings between Android components. The Parcel constructor reads companyId,
 * companyName and companyLogo in exactly the order writeToParcel writes them. Changing the order
 * on one side without the other garbles the fields.
 */
package com.cynorio.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A company a new driver can register with; parcelled inside EmploymentSettings.
 */
public class CompanyInfo implements Parcelable {

    @SerializedName("company_id")
    public int companyId;

    @SerializedName("company_name")
    public String companyName;

    @SerializedName("company_logo")
    public String companyLogo;

    public CompanyInfo() {
    }

    /**
     * Used by CREATOR; it consumes one int and two strings from the parcel's current position.
     */
    protected CompanyInfo(Parcel in) {
        companyId = in.readInt();
        companyName = in.readString();
        companyLogo = in.readString();
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(companyId);
        dest.writeString(companyName);
        dest.writeString(companyLogo);
    }

    /**
     * Android looks this field up by the name CREATOR when unparcelling, so it must stay public
     * static final under that name.
     */
    public static final Parcelable.Creator<CompanyInfo> CREATOR = new Parcelable.Creator<CompanyInfo>() {
        @Override
        public CompanyInfo createFromParcel(Parcel source) {
            return new CompanyInfo(source);
        }

        @Override
        public CompanyInfo[] newArray(int size) {
            return new CompanyInfo[size];
        }
    };
}
