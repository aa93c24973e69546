package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

/**
 * A car colour offered at registration.
 */
public class CarColor {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
