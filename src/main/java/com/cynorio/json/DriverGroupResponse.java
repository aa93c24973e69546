package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

/**
 * The groups a new driver can join and the company's driver rate.
 */
public class DriverGroupResponse {

    @SerializedName("driver_groups")
    public DriverGroup[] driverGroups;

    @SerializedName("driver_rate")
    public DriverRate driverRate;

    public static class DriverRate {

        @SerializedName("id")
        public int id;

        public int getId() {
            return id;
        }
    }
}
