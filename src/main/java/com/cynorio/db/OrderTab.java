package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A tab of broadcast orders. The filters the server allows for it are kept in the tab's FilterPreferences, not here.
 */
@Table(name = "OrderTabs")
public class OrderTab extends Model {

    @Column(name = "TabId")
    public int tabId;

    @Column(name = "Name")
    public String name;

    public boolean radiusFilter;
    public boolean priceFilter;
    public boolean destinationFilter;
    public boolean autoAcceptFilter;
}
