/*
 * Declares a session with a device: it connects using a DeviceInfo and a SessionListener, reports
 * whether it handled a reply Message, queues and removes shell commands, exposes an Android
 * Handler and takes a port.
 */
package com.baidu.android.teleplus.command;

import android.os.Handler;

import com.baidu.android.teleplus.shell.ShellCommand;
import com.baidu.android.teleplus.device.DeviceInfo;

public interface Session {

    void connect(DeviceInfo info, SessionListener l);

    boolean handle(Message reply);

    boolean isConnected();

    void enqueue(ShellCommand command);

    void dequeue(ShellCommand command);

    Handler getHandler();

    void disconnect();

    void setPort(int port);
}
