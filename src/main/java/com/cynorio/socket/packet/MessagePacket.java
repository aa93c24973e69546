package com.cynorio.socket.packet;

/**
 * A text message from the driver to the dispatcher.
 */
public class MessagePacket extends Packet<MessagePacket.Data> {
    public MessagePacket(String text) {
        super("message", new Data(text));
    }

    public static class Data {
        public String text;

        Data(String text) {
            this.text = text;
        }
    }
}
