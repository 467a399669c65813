/*
 * Checks whether something is listening on a TCP host and port by opening a plain socket and
 * closing it at once, and reports the result as a boolean.
 */
package com.galrivio.ilcore.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for checking socket end points of other programs.
 */
public final class WebSocketCommunicationUtils {

    private static final Logger LOG = LoggerFactory.getLogger(WebSocketCommunicationUtils.class);

    private static final int CONNECT_TIMEOUT_MILLIS = 2000;

    private WebSocketCommunicationUtils() {
    }

    /**
     * Tells whether a TCP connection to host and port can be opened.
     *
     * @param host the host name or address
     * @param port the port
     * @return true if the connection was opened
     */
    public static boolean isSocketAlive(String host, int port) {
        try (Socket socket = new Socket()) {
            // The connect waits at most 2000 ms. A refused connection, a timeout or an unknown
            // host raises IOException, and a port outside 0–65535 or a null host raises
            // IllegalArgumentException from InetSocketAddress; both give false.
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            LOG.debug("Socket {}:{} is not reachable: {}", host, port, e.getMessage());
            return false;
        }
    }
}
