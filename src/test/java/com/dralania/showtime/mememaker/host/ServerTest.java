package com.dralania.showtime.mememaker.host;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import server.ReplacementServer;

/** A test class that talks to the replacement server, started on a free port for the class. */
public abstract class ServerTest {

    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
