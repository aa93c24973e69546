/*
 * Holds one rating-history row as Gson reads it from JSON. chargeDate is parsed by whatever Date
 * adapter that Gson instance has, and Client's Gson uses DateTypeAdapter.
 */
package com.cynorio.json;

import com.google.gson.annotations.SerializedName;
import com.cynorio.ui.listItemTemplate.ListItem;

import java.util.Date;

/**
 * A change of the driver's rating.
 */
public class Rating implements ListItem {

    @SerializedName("charge_date")
    public Date chargeDate;

    @SerializedName("value")
    public int value;

    @SerializedName("comment")
    public String comment;
}
