package com.cynorio.stub;

/**
 * Starts the stand-in servers on this machine: the HTTPS web API + config + route service (WebStandIn) and the
 * dispatch socket server (DispatchStandIn). Tests call start() in-process; the README's start command runs main.
 */
public class StandIns {
    public static final String HOST = "localhost";
    public static final int WEB_PORT = 8443;
    public static final int DISPATCH_PORT = 9000;

    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started)
            return;
        WebStandIn.start(WEB_PORT);
        DispatchStandIn.start(DISPATCH_PORT);
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-ins on https://" + HOST + ":" + WEB_PORT + " and " + HOST + ":" + DISPATCH_PORT);
    }
}
