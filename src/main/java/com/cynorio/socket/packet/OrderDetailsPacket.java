package com.cynorio.socket.packet;

/**
 * Asks for an order's details (its destinations); the server answers with the whole order.
 */
public class OrderDetailsPacket extends Packet<OrderDetailsPacket.Data> {
    public OrderDetailsPacket(int orderId) {
        super("order_details", new Data(orderId));
    }

    public static class Data {
        public int orderId;

        Data(int orderId) {
            this.orderId = orderId;
        }
    }
}
