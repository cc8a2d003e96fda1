/*
 * Collects Closeables so one call in a finally closes them all.
 */
package com.baidu.avatar.util;

import java.io.Closeable;
import java.util.LinkedList;

/**
 * Remembers the streams opened in one try block; releaseAll, in its finally, closes them quietly,
 * the last opened first.
 */
public final class ResourceTracker {

    private LinkedList<Closeable> resources = new LinkedList<Closeable>();

    public final void track(Closeable resource) {
        // Adding at the front is what makes iteration close the newest first.
        resources.addFirst(resource);
    }

    public final void releaseAll() {
        for (Closeable resource : resources) {
            try {
                resource.close();
            } catch (Exception e) {
                Utils.printException(e);
            }
        }
        // A failing close is only printed and the rest still close; clearing lets the tracker be
        // reused.
        resources.clear();
    }
}
