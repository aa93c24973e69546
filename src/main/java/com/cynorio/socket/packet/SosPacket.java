package com.cynorio.socket.packet;

/**
 * Turns the driver's SOS (danger) state on or off.
 */
public class SosPacket extends Packet<SosPacket.Data> {
    public SosPacket(boolean inDanger) {
        super("sos", new Data(inDanger));
    }

    public static class Data {
        public boolean inDanger;

        Data(boolean inDanger) {
            this.inDanger = inDanger;
        }
    }
}
