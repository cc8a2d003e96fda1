package com.baidu.avatar.util;

import android.util.Log;

import com.baidu.avatar.log.Logger;

public final class UncaughtHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Installing in the constructor means that from now on any uncaught exception on any thread is
     * logged and ends the process with status 0.
     */
    public UncaughtHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // fetch the error message
        String errorMsg = Log.getStackTraceString(throwable);
        Logger.error("Uncaught exception", errorMsg);
        
        System.exit(0);
    }

}
