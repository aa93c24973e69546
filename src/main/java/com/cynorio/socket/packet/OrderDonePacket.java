/*
 * Builds the "order_done" request from an order id and the final price, held together in Data as
 * Packet's payload.
 */
package com.cynorio.socket.packet;

/**
 * Reports the current order done at the given price.
 */
public class OrderDonePacket extends Packet<OrderDonePacket.Data> {
    public OrderDonePacket(int orderId, double price) {
        super("order_done", new Data(orderId, price));
    }

    public static class Data {
        public int orderId;
        public double price;

        Data(int orderId, double price) {
            this.orderId = orderId;
            this.price = price;
        }
    }
}
