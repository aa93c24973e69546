package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

/**
 * A driver of the company, known by call sign, and whether he is ready for orders.
 */
@Table(name = "Drivers")
public class Driver extends Model {

    @Column(name = "CallSign")
    public int callSign;

    @Column(name = "Ready")
    public boolean ready;

    /** The DriverParking rows of the driver with this login (his call sign). */
    public static From getParkingsQuery(int driverLogin) {
        return new Select().from(DriverParking.class).where("CallSign = ?", driverLogin);
    }

    public static void updateStatus(int callSign, boolean ready) {
        Driver driver = new Select().from(Driver.class).where("CallSign = ?", callSign).executeSingle();
        if (driver != null) {
            driver.ready = ready;
            driver.save();
        }
    }
}
