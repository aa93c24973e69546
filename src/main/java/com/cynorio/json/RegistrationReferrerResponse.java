package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

/**
 * The referrer found for a phone; an id of 0 or less means none.
 */
public class RegistrationReferrerResponse {

    @SerializedName("referrer_id")
    public int referrerId;

    public int getReferrerId() {
        return referrerId;
    }
}
