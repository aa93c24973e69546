package com.cynorio.db;

import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * The price of a driver extra in a tariff.
 */
@Table(name = "TariffDriverExtras")
public class TariffDriverExtra extends TariffExtra {

    /** The driver extras of the tariff (row id) that the order (row id) has. */
    public static List<TariffDriverExtra> getTariffExtras(Long tariffId, Long orderId) {
        Order order = new Select().from(Order.class).where("Id = ?", orderId).executeSingle();
        List<Integer> ids = new ArrayList<>();
        for (DriverExtra extra : order.driverExtras)
            ids.add(extra.extraId);
        return getTariffExtras(TariffDriverExtra.class, tariffId, ids);
    }
}
