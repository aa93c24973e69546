package com.cynorio.db;

/**
 * The car type an order asks for, stored inside the order's row (as JSON).
 */
public class CarType {
    public String name;
    public String color;
}
