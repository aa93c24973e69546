package com.cynorio.db;

/**
 * A payment type an order accepts, stored inside the order's row (as JSON).
 */
public class PaymentType {
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
