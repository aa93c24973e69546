package com.cynorio.socket.packet;

/**
 * Starts (true) or ends (false) the driver's break.
 */
public class BreakPacket extends Packet<BreakPacket.Data> {
    public BreakPacket(boolean takeBreak) {
        super("break", new Data(takeBreak));
    }

    public static class Data {
        public boolean takeBreak;

        Data(boolean takeBreak) {
            this.takeBreak = takeBreak;
        }
    }
}
