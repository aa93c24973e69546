package com.cynorio.socket.packet;

/**
 * A message to the dispatch server: a type name and a data object, sent as one line of JSON.
 */
public abstract class Packet<D> {
    private final String type;
    private final D data;

    protected Packet(String type, D data) {
        this.type = type;
        this.data = data;
    }

    public D getData() {
        return data;
    }
}
