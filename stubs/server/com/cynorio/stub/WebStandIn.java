package com.cynorio.stub;

/** Stand-in for the web API, config service and route service (written with the web issue). */
public class WebStandIn {
    public static void start(int port) throws Exception {
    }
}
