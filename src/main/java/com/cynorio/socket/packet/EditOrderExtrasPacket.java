/*
 * Builds the "edit_order_extras" request: the order id and the two lists of extra ids travel
 * together in one Data payload for Packet.
 */
package com.cynorio.socket.packet;

import java.util.ArrayList;

/**
 * Sets the car and driver extras (ids) of an order.
 */
public class EditOrderExtrasPacket extends Packet<EditOrderExtrasPacket.Data> {
    public EditOrderExtrasPacket(int orderId, ArrayList<Integer> carExtras, ArrayList<Integer> driverExtras) {
        super("edit_order_extras", new Data(orderId, carExtras, driverExtras));
    }

    public static class Data {
        public int orderId;
        public ArrayList<Integer> carExtras;
        public ArrayList<Integer> driverExtras;

        /**
         * The lists are kept by reference, not copied, so later changes the caller makes to them
         * show in this packet's data.
         */
        Data(int orderId, ArrayList<Integer> carExtras, ArrayList<Integer> driverExtras) {
            this.orderId = orderId;
            this.carExtras = carExtras;
            this.driverExtras = driverExtras;
        }
    }
}
