/*
 * Gson maps driver_group_id and driver_group_name onto the two fields, which the getters return
 * unchanged; entries arrive in DriverGroupResponse's driverGroups array.
 */
package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

/**
 * A driver group offered at registration.
 */
public class DriverGroup {

    @SerializedName("driver_group_id")
    public int driverGroupId;

    @SerializedName("driver_group_name")
    public String driverGroupName;

    public int getDriverGroupId() {
        return driverGroupId;
    }

    public String getDriverGroupName() {
        return driverGroupName;
    }
}
