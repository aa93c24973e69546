package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Companies found near a location or in a city.
 */
public class CompaniesBatch {

    @SerializedName("companies")
    public List<Company> companies;
}
