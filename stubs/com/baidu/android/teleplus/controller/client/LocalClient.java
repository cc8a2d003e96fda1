package com.baidu.android.teleplus.controller.client;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in client of the local sensor daemon, which takes emulator-style sensor lines
 * ("acceleration:x:y:z\nsync:t\n") on a local socket. Without the daemon, connect fails and send
 * drops the lines.
 */
public class LocalClient {
    public static final String SOCKET_NAME = "teleplus_sensors";
    private LocalSocket socket;
    private OutputStream out;

    public boolean connect() {
        try {
            LocalSocket s = new LocalSocket();
            s.connect(new LocalSocketAddress(SOCKET_NAME));
            out = s.getOutputStream();
            socket = s;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void send(String lines) {
        if (out != null) {
            try {
                out.write(lines.getBytes());
                out.flush();
            } catch (IOException e) {
                disconnect();
            }
        }
    }

    public void disconnect() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
        socket = null;
        out = null;
    }
}
