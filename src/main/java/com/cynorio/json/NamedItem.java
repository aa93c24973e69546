package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

/**
 * A choice offered at registration: its id and the name shown.
 */
public class NamedItem {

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
