package com.cynorio.stub;

/** Stand-in for the dispatch socket server (written with the socket issue). */
public class DispatchStandIn {
    public static void start(int port) throws Exception {
    }
}
