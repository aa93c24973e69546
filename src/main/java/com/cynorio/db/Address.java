package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A point of an order: one of its destinations (rows with the order's orderId, in insertion order) or its pickup.
 */
@Table(name = "Addresses")
public class Address extends Model {

    @Column(name = "OrderId")
    public int orderId;

    @Column(name = "Address")
    public String address;

    @Column(name = "Lat")
    public double lat;

    @Column(name = "Lng")
    public double lng;
}
