/*
 * Sends an empty message to the fetch thread's handler, which then starts the next fetch thread.
 */
package com.baidu.android.themeanimation.model;

class HotWordRepost implements Runnable {

    final HotWordFetchThread thread;

    HotWordRepost(HotWordFetchThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.handler.sendMessage(thread.handler.obtainMessage());
    }

}
