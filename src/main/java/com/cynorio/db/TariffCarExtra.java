package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * The price of a car extra in a tariff: a fixed sum plus a percent of the base price.
 */
@Table(name = "TariffCarExtras")
public class TariffCarExtra extends Model {

    @Column(name = "Tariff")
    public Tariff tariff;

    @Column(name = "ExtraId")
    public int extraId;

    @Column(name = "Name")
    public String name;

    @Column(name = "Price")
    public double price;

    @Column(name = "Percent")
    public double percent;

    /** The extras of the tariff (row id) that the order (row id) has. */
    public static List<TariffCarExtra> getTariffExtras(Long tariffId, Long orderId) {
        Order order = new Select().from(Order.class).where("Id = ?", orderId).executeSingle();
        List<TariffCarExtra> result = new ArrayList<>();
        for (TariffCarExtra extra : new Select().from(TariffCarExtra.class).where("Tariff = ?", tariffId).<TariffCarExtra>execute()) {
            for (CarExtra orderExtra : order.carExtras) {
                if (orderExtra.extraId == extra.extraId) {
                    result.add(extra);
                    break;
                }
            }
        }
        return result;
    }
}
