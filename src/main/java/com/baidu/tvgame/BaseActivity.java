/*
 * Base activity that ties each screen's lifecycle to update tips and game events. onCreate
 * registers a game listener with TVGameManager and a permission-guarded update receiver, and
 * onDestroy removes both. The isResumed flag is set in onResume and cleared in onPause, onStop and
 * onDestroy, so the receiver shows an update tip only for the screen in the foreground. Messages
 * and codes that reach the listener go to handleMessage and handleCode, which subclasses override.
 */
package com.baidu.tvgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.baidu.clientupdate.UpdateInfo;
import com.baidu.mobstat.Statistics;
import com.baidu.tvgame.business.TVGameManager;
import com.baidu.tvgame.debug.a;
import com.baidu.tvgame.ui.SDKActivity;
import com.baidu.tvgame.update.UpdateMananger;

import java.io.Serializable;

public abstract class BaseActivity extends SDKActivity {
    
    private boolean isResumed = false;
    
    // Update tips are only shown while this activity is in the foreground
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives while the screen is paused or stopped is dropped, not
            // queued, so it is never shown later.
            if (isResumed && "action_bdc_update_msg".equals(intent.getAction())) {
                Serializable serializable = intent.getSerializableExtra("intent_extra_update_info");
                // instanceof is false for null, so a broadcast without the extra is ignored.
                if(serializable instanceof UpdateInfo){
                    UpdateMananger.INSTANCE.showUpdateTip(context, (UpdateInfo) serializable);                    
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a.a(this.getClass().getCanonicalName(), "==== onCreate()");
        // gameListener is declared below, but field initializers run before onCreate, so it is
        // never null here.
        TVGameManager.a().a(gameListener);
        // Android delivers broadcasts to this receiver only from senders that hold
        // APP_BROADCAST_PERMISSION.
        registerReceiver(updateReceiver, new IntentFilter("action_bdc_update_msg"),
                TVGameApplication.APP_BROADCAST_PERMISSION, null);
    }
    
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, which happens only once per instance.
        unregisterReceiver(updateReceiver);
        TVGameManager.a().b(gameListener);
        isResumed = false;
        super.onDestroy();
        a.a(this.getClass().getCanonicalName(), "==== onDestroy()");
    }
    
    /**
     * A no-op hook; subclasses override it to receive game messages.
     */
    protected void handleMessage(String msg, int length){
    }
    
    protected void handleCode(int code){
        
    }
    
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        a.a(this.getClass().getCanonicalName(), "==== onNewIntent()");
    }
    
    protected void onPause() {
        super.onPause();
        a.a(this.getClass().getCanonicalName(), "==== onPause()");
        // Ends the page that Statistics.pageStart opened in onResume.
        Statistics.pageEnd(this);
        isResumed = false;
        com.baidu.tvgame.b.a.a().b(this);
    }
    
    protected void onRestart() {
        super.onRestart();
        a.a(this.getClass().getCanonicalName(), "==== onRestart()");
     }
    
    protected void onResume() {
       super.onResume();
       a.a(this.getClass().getCanonicalName(), "==== onResume()");
       Statistics.pageStart(this);
       isResumed = true;
       com.baidu.tvgame.b.a.a().a(this);
    }
    
    protected void onStart() {
       super.onStart();
       a.a(this.getClass().getCanonicalName(), "==== onStart()");
    }
    
    protected void onStop() {
       super.onStop();
       isResumed = false;
       a.a(this.getClass().getCanonicalName(), "==== onStop()");
       
    }
    
    private TVGameManager.b gameListener = new TVGameManager.b() {

        @Override
        public void handleMessage(String msg, int length) {
            BaseActivity.this.handleMessage(msg, length);
        }
        
        // This overload has no @Override and always passes 101 as the length.
        public void handleMessage(String msg) {
            BaseActivity.this.handleMessage(msg, 101);
        }

        @Override
        public void handleCode(int code) {
            BaseActivity.this.handleCode(code);
        }

    };
    
}
