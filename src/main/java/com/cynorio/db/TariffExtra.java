package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * The price of an extra in a tariff: a fixed sum plus a percent of the base price.
 */
public abstract class TariffExtra extends Model {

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

    /** The extras of this kind in the tariff (row id) whose ids are among the order's. */
    static <T extends TariffExtra> List<T> getTariffExtras(Class<T> type, Long tariffId, List<Integer> orderExtraIds) {
        List<T> result = new ArrayList<>();
        for (T extra : new Select().from(type).where("Tariff = ?", tariffId).<T>execute()) {
            if (orderExtraIds.contains(extra.extraId))
                result.add(extra);
        }
        return result;
    }
}
