package com.cynorio.db;

import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * The price of a car extra in a tariff.
 */
@Table(name = "TariffCarExtras")
public class TariffCarExtra extends TariffExtra {

    /** The car extras of the tariff (row id) that the order (row id) has. */
    public static List<TariffCarExtra> getTariffExtras(Long tariffId, Long orderId) {
        Order order = new Select().from(Order.class).where("Id = ?", orderId).executeSingle();
        List<Integer> ids = new ArrayList<>();
        for (CarExtra extra : order.carExtras)
            ids.add(extra.extraId);
        return getTariffExtras(TariffCarExtra.class, tariffId, ids);
    }
}
