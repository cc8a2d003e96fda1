/*
 * Callback pair that receives the Session concerned when it is attached or detached.
 */
package com.baidu.android.teleplus.command;

interface SessionListener {	    
    void onAttached(Session session);
    void onDetached(Session session);
}
