package com.cynorio.db;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A driver (by call sign) standing on a parking.
 */
@Table(name = "DriverParkings")
public class DriverParking extends Model {

    @Column(name = "ParkingId")
    public int parkingId;

    @Column(name = "CallSign")
    public int callSign;

    /** Tells the loaders of this table to reload. */
    public static void notifyChanged() {
        Cache.notifyChanged(DriverParking.class);
    }
}
