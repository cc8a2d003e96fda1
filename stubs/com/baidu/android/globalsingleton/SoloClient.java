package com.baidu.android.globalsingleton;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Stand-in for the maker's cross-app service election SDK (not served by any registry). The real
 * SDK elects one app among those that carry the same service and binds that one; this stand-in
 * binds the service of the package and class that the subclass names, which is the local part.
 */
public abstract class SoloClient {
    protected Context mContext;
    private ServiceConnection connection;

    public SoloClient(Context context) {
        mContext = context;
    }

    public abstract String[] actionsRequired(String intentAction);

    public abstract String packageName();

    public abstract String[] permissionsRequired();

    public abstract String[] receiverDependency();

    public abstract String[] serviceDependency();

    public abstract int serviceEdition();

    public abstract String serviceName();

    public abstract long servicePriority();

    public abstract int serviceVersion();

    /**
     * Binds the service for the intent's action, unless this client is already bound through the
     * same connection.
     */
    public boolean bindServiceOnce(ServiceConnection conn, Intent intent) {
        if (connection == conn) {
            return true;
        }
        Intent explicit = new Intent(intent).setComponent(new ComponentName(packageName(), serviceName()));
        if (mContext.bindService(explicit, conn, Context.BIND_AUTO_CREATE)) {
            connection = conn;
            return true;
        }
        return false;
    }

    public void unbindService() {
        if (connection != null) {
            mContext.unbindService(connection);
            connection = null;
        }
    }
}
