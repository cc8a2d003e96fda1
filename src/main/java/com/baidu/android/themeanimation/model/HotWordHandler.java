/*
 * Starts a new HotWordFetchThread for each message it receives, whatever the message contains.
 */
package com.baidu.android.themeanimation.model;

import android.os.Handler;
import android.os.Message;

class HotWordHandler extends Handler {

    final HotWordProvider provider;

    HotWordHandler(HotWordProvider provider) {
        this.provider = provider;
    }

    @Override
    public void handleMessage(Message msg) {
        new HotWordFetchThread(this).start();

    }

}
