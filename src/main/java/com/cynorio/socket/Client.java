package com.cynorio.socket;

import com.cynorio.App;
import com.cynorio.socket.packet.Packet;

/**
 * The connection to the dispatch server (written with the socket issue).
 */
public class Client {
    private final App app;

    public Client(App app) {
        this.app = app;
    }

    public void connect() {
    }

    public void send(Packet<?> packet) {
    }

    public void close() {
    }

    public void reconn() {
    }
}
