package com.cynorio.db;

/**
 * The type of an order, stored inside the order's row (as JSON).
 */
public class OrderType {
    public String name;
    public String color;
    public boolean driverCanCancel;
    public int driverCanEditOrderExtras;
    public OrderTab orderTab;
}
