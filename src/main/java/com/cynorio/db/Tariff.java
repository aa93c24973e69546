/*
 * Waiting-price settings of a tariff, found by the server tariffId; TariffExtra rows point at this
 * row's Id through their Tariff column, not at tariffId.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A tariff; its extras are TariffCarExtra and TariffDriverExtra rows.
 */
@Table(name = "Tariffs")
public class Tariff extends Model {

    @Column(name = "TariffId")
    public int tariffId;

    @Column(name = "MinPriceIncludesWaitMinutes")
    public int minPriceIncludesWaitMinutes;

    @Column(name = "PricePerWaitMinute")
    public double pricePerWaitMinute;
}
