package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

/**
 * The car types, models and colours a company accepts.
 */
public class CarInfo {

    @SerializedName("car_types")
    public CarType[] carTypes;

    @SerializedName("car_models")
    public CarModel[] carModels;

    @SerializedName("car_colors")
    public CarColor[] carColors;
}
