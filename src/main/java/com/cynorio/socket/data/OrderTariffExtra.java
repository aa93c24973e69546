package com.cynorio.socket.data;

/**
 * An extra the order's tariff offers: a fixed price plus a percent of the base price.
 */
public class OrderTariffExtra {
    public int id;
    public String name;
    public double price;
    public double percent;
}
