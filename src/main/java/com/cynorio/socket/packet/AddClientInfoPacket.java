/*
 * Builds the "add_client_info" request: the constructor wraps the order id, phone and name in one
 * Data object, which Packet carries as its payload.
 */
package com.cynorio.socket.packet;

/**
 * Adds the client's phone and name to an order.
 */
public class AddClientInfoPacket extends Packet<AddClientInfoPacket.Data> {
    public AddClientInfoPacket(int orderId, String clientPhone, String clientName) {
        super("add_client_info", new Data(orderId, clientPhone, clientName));
    }

    public static class Data {
        public int orderId;
        public String clientPhone;
        public String clientName;

        /**
         * Data is package-private, so it is built only through the packet's constructor; the
         * strings are stored as given, null included.
         */
        Data(int orderId, String clientPhone, String clientName) {
            this.orderId = orderId;
            this.clientPhone = clientPhone;
            this.clientName = clientName;
        }
    }
}
