package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

/**
 * Call sign and password given at the end of registration.
 */
public class NewCallSignResponse {

    @SerializedName("new_call_sign")
    public int newCallSign;

    @SerializedName("new_call_sign_password")
    public int newCallSignPassword;

    public int getNewCallSign() {
        return newCallSign;
    }

    public int getNewCallSignPassword() {
        return newCallSignPassword;
    }
}
