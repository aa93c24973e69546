package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a purchase.
 */
public class StoreItemBuy {

    @SerializedName("message")
    public String message;
}
