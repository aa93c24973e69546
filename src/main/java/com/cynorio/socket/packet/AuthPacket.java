package com.cynorio.socket.packet;

/**
 * Signs the driver in; the client sends it first on every connection.
 */
public class AuthPacket extends Packet<AuthPacket.Data> {
    public AuthPacket(String login, String password) {
        super("auth", new Data(login, password));
    }

    public static class Data {
        public String login;
        public String password;

        Data(String login, String password) {
            this.login = login;
            this.password = password;
        }
    }
}
