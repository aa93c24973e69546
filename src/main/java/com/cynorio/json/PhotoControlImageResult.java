package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

/**
 * The URL an uploaded photo-control photo got.
 */
public class PhotoControlImageResult {

    @SerializedName("image_url")
    public String imageUrl;
}
