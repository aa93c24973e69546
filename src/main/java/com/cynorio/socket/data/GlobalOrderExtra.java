package com.cynorio.socket.data;

/**
 * A car (extraType 0) or driver (1) extra shown for choosing, with whether it is chosen.
 */
public class GlobalOrderExtra {
    public int extraType;
    public int id;
    public String name;
    public double price;
    public double percent;
    public boolean isSelected;

    public GlobalOrderExtra(int extraType, int id, String name, double price, double percent, boolean isSelected) {
        this.extraType = extraType;
        this.id = id;
        this.name = name;
        this.price = price;
        this.percent = percent;
        this.isSelected = isSelected;
    }
}
