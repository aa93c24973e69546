package com.cynorio.stub;

import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Stand-in for the company's server machine: starts the stand-in servers on this machine, the HTTPS web API + config
 * + route service (WebStandIn) and the dispatch socket server (DispatchStandIn). Tests call start() in-process; the
 * README's start command runs main.
 */
public class StandIns {
    public static final String HOST = "localhost";
    public static final int WEB_PORT = 8443;
    public static final int DISPATCH_PORT = 9000;

    private static boolean started;
    private static FileChannel lockChannel;

    public static synchronized void start() throws Exception {
        if (started)
            return;
        // The ports are fixed, so one stand-in program runs on this machine at a time: a second waits here until
        // the first one's JVM has ended.
        lockChannel = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "cynorio-standins.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        lockChannel.lock();
        WebStandIn.start(WEB_PORT);
        DispatchStandIn.start(DISPATCH_PORT);
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-ins on https://" + HOST + ":" + WEB_PORT + " and " + HOST + ":" + DISPATCH_PORT);
    }
}
