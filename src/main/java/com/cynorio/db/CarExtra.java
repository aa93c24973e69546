package com.cynorio.db;

/**
 * A car extra of an order, stored inside the order's row (as JSON).
 */
public class CarExtra {
    public int extraId;
    public String name;
}
