package com.cynorio.json;

import com.google.gson.annotations.SerializedName;
import com.cynorio.ui.listItemTemplate.ListItem;

/**
 * A driver's place in the drivers' rating.
 */
public class DriverRating implements ListItem {

    @SerializedName("call_sign")
    public String callSign;

    @SerializedName("rating")
    public int rating;
}
