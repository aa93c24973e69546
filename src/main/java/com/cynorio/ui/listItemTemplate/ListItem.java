package com.cynorio.ui.listItemTemplate;

/**
 * A row of the paged lists (ratings, operations, archives): a Header or an item.
 */
public interface ListItem {
}
