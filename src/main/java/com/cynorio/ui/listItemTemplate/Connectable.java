package com.cynorio.ui.listItemTemplate;

/**
 * A row of the order lists: a Header or an Order.
 */
public interface Connectable {
}
