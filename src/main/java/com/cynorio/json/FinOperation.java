/*
 * Gson fills the date, amount and comment from the JSON keys given; as a ListItem it is shown by
 * the shared list template.
 */
package com.cynorio.json;

import com.google.gson.annotations.SerializedName;
import com.cynorio.ui.listItemTemplate.ListItem;

import java.util.Date;

/**
 * A change of the driver's balance.
 */
public class FinOperation implements ListItem {

    @SerializedName("operation_date")
    public Date operationDate;

    @SerializedName("amount")
    public double amount;

    @SerializedName("comment")
    public String comment;
}
