package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

/**
 * A company a new driver can register with.
 */
public class CompanyInfo {

    @SerializedName("company_id")
    public int companyId;

    @SerializedName("company_name")
    public String companyName;

    @SerializedName("company_logo")
    public String companyLogo;

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }
}
