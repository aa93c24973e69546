package com.cynorio.socket;

/**
 * Events of the socket connection, posted on the app bus.
 */
public class SocketEvents {

    /** The driver has signed in. */
    public static class AuthEvent {
    }

    /** 3 = connecting, 4 = connected. */
    public static class ConnectionStateEvent {
        public final int state;

        public ConnectionStateEvent(int state) {
            this.state = state;
        }
    }

    /** The connection was lost. */
    public static class ExceptionEvent {
    }

    /** A request is (or is no longer) waiting for its answer. */
    public static class PendingResponseEvent {
        public final boolean pending;

        public PendingResponseEvent(boolean pending) {
            this.pending = pending;
        }
    }
}
