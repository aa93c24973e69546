package com.cynorio.db;

/**
 * A driver extra of an order, stored inside the order's row (as JSON).
 */
public class DriverExtra {
    public int extraId;
    public String name;
}
