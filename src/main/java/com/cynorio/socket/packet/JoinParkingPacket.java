/*
 * Wraps a parking id in the "join_parking" request's Data payload; the id is passed on without any
 * check.
 */
package com.cynorio.socket.packet;

/**
 * Puts the driver on a parking.
 */
public class JoinParkingPacket extends Packet<JoinParkingPacket.Data> {
    public JoinParkingPacket(int parkingId) {
        super("join_parking", new Data(parkingId));
    }

    public static class Data {
        public int parkingId;

        Data(int parkingId) {
            this.parkingId = parkingId;
        }
    }
}
