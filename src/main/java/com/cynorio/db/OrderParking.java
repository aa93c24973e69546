package com.cynorio.db;

/**
 * The parking of an order's pickup or destination, stored inside the order's row (as JSON).
 */
public class OrderParking {
    public String name;
}
