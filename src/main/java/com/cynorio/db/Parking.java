/*
 * ActiveAndroid table of the company's parkings, keyed by the server's parkingId; getAll() returns
 * every row with no ordering applied.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * A parking of the company.
 */
@Table(name = "Parkings")
public class Parking extends Model {

    @Column(name = "ParkingId")
    public int parkingId;

    @Column(name = "Name")
    public String name;

    public static List<Parking> getAll() {
        return new Select().from(Parking.class).execute();
    }
}
