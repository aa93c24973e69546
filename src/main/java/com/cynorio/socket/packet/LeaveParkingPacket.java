package com.cynorio.socket.packet;

/**
 * Takes the driver off the parking he stands on.
 */
public class LeaveParkingPacket extends Packet<Void> {
    public LeaveParkingPacket() {
        super("leave_parking", null);
    }
}
