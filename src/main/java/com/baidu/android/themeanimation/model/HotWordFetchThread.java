/*
 * Refreshes the hot words on a background thread through the handler's provider, then posts a
 * HotWordRepost to that handler so the next refresh is triggered.
 */
package com.baidu.android.themeanimation.model;

class HotWordFetchThread extends Thread {

    final HotWordHandler handler;

    HotWordFetchThread(HotWordHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.provider.refreshHotWords();
        // repeat every 15 minutes
        handler.postDelayed(new HotWordRepost(this),
                900000L);
    }
}
