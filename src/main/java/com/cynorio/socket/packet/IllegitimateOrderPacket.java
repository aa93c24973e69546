package com.cynorio.socket.packet;

/**
 * Reports that the driver took an order outside dispatch; the server makes it his current order.
 */
public class IllegitimateOrderPacket extends Packet<Void> {
    public IllegitimateOrderPacket() {
        super("illegitimate_order", null);
    }
}
