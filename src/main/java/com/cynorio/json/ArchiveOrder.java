/*
 * Gson fills these fields from the JSON keys named in @SerializedName; as a ListItem it can be
 * shown by the shared list template.
 */
package com.cynorio.json;

import com.google.gson.annotations.SerializedName;
import com.cynorio.ui.listItemTemplate.ListItem;

import java.util.Date;

/**
 * A finished order in the driver's archive.
 */
public class ArchiveOrder implements ListItem {

    @SerializedName("address")
    public String address;

    @SerializedName("date")
    public Date date;

    @SerializedName("state")
    public String state;
}
