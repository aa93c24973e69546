package com.cynorio.socket.packet;

/**
 * Opens the driver's work session.
 */
public class OpenSessionPacket extends Packet<Void> {
    public OpenSessionPacket() {
        super("open_session", null);
    }
}
