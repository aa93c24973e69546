package com.cynorio.socket.packet;

/**
 * Closes the driver's work session.
 */
public class CloseSessionPacket extends Packet<Void> {
    public CloseSessionPacket() {
        super("close_session", null);
    }
}
