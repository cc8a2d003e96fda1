/*
 * Ties a client's IControllerListener binder to the service: link registers for the binder's death
 * notice, and binderDied then unregisters the listener from ControllerService2Impl.
 */
package com.baidu.android.teleplus.controller.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.android.teleplus.controller.sdk.IControllerListener;

/**
 * Unregisters a client's listener from the service when the client's process dies.
 */
class ListenerLink implements IBinder.DeathRecipient {
    private final ControllerService2Impl service;
    private final IControllerListener listener;

    ListenerLink(ControllerService2Impl service, IControllerListener listener) {
        this.service = service;
        this.listener = listener;
    }

    void link() {
        try {
            listener.asBinder().linkToDeath(this, 0);
        } catch (RemoteException e) {
            // linkToDeath throws when the binder is already dead, and then no notice will ever
            // come, so the listener is unregistered at once.
            binderDied();
        }
    }

    void unlink() {
        listener.asBinder().unlinkToDeath(this, 0);
    }

    @Override
    public void binderDied() {
        try {
            service.unregisterListener(listener);
        } catch (RemoteException e) {
            // the service is in this process
        }
    }
}
