package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A tab of broadcast orders.
 */
@Table(name = "OrderTabs")
public class OrderTab extends Model {

    @Column(name = "TabId")
    public int tabId;

    @Column(name = "Name")
    public String name;
}
