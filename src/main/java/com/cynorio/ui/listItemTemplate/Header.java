package com.cynorio.ui.listItemTemplate;

/**
 * A header row (e.g. a date) in the lists.
 */
public class Header implements ListItem, Connectable {
    private final String header;

    public Header(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}
