/*
 * Declares a port-bound connection: callers register a ConnectionListener for its events, push
 * files to a destination path, query whether it is open and close it.
 */
package com.baidu.android.teleplus.connection;

/**
 * Abstract connection.
 * 
 */
public interface Connection {

    /**
     * @return the port
     */
    int getPort();

    /**
     * Set listener.
     * 
     * @param l the listener
     */
    void setListener(ConnectionListener l);

    void push(String srcFile, String destFile);

    void pushWithOptions(String srcFile, String destFile, boolean overwrite);

    /**
     * Disconnect.
     */
    void close();

    /**
     * Is connection establish?
     */
    boolean isOpen();
}
