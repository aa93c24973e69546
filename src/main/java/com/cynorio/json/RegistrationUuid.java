package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

/**
 * The registration uuid returned by each registration step.
 */
public class RegistrationUuid {

    @SerializedName("uuid")
    public String uuid;

    public String getUuid() {
        return uuid;
    }
}
