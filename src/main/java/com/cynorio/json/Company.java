package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

/**
 * The company the driver works for.
 */
public class Company {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;
}
