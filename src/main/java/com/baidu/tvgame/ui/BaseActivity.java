/*
 * Serves as the shared base for the app's screens on top of SDKActivity, adding lifecycle logging,
 * page statistics, pending-install prompts, update tips and gamepad connect and disconnect toasts.
 * A static map of USB gamepads keyed by device id is seeded when the class loads and then kept
 * current by gamepadListener, which compares the map with the live device list on every status
 * change. onCreate registers a game-state listener and an update receiver, and onDestroy undoes
 * both. isResumed is set only in onResume and cleared on pause, stop and destroy; it gates the
 * install dialog and the update tip, so they appear only on the screen in front. Subclasses react
 * through the empty hooks onGamepadCountUpdated and onStorageStatusChanged.
 */
package com.baidu.tvgame.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.teleplus.controller.sdk.intercept.GamepadUtil;
import com.baidu.clientupdate.UpdateInfo;
import com.baidu.mobstat.Statistics;
import com.baidu.tvgame.GamepadKeymapManager;
import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.analytics.EventTracker;
import com.baidu.tvgame.business.TVGameManager;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.dao.AppInfoDao;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.device.ValueUtils;
import com.baidu.tvgame.download.DownloadFileManager;
import com.baidu.tvgame.ui.utils.MetroDialog;
import com.baidu.tvgame.ui.utils.TVToast;
import com.baidu.tvgame.update.UpdateMananger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends SDKActivity {

    /**
     * Static, so every screen shares one view of which gamepads are already announced. Keys are
     * InputDevice ids.
     */
    public static HashMap<Integer, InputDevice> gamepadDevices = new HashMap<Integer, InputDevice>();

    private boolean isResumed = false;

    static {
        // Runs once per class load. If the application is not yet available, the map starts empty,
        // and the first connect event then treats every present pad as new.
        if (TVGameApplication.getApplication() != null) {
            Iterator<InputDevice> it = ((TVGameApplication) TVGameApplication.getApplication()).getInputInterceptor().getGamepadUtil()
                    .getUsbGamepadList().iterator();
            gamepadDevices.clear();
            while (it.hasNext()) {
                InputDevice inputDevice = it.next();
                gamepadDevices.put(inputDevice.getId(), inputDevice);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(this.getClass().getCanonicalName(), "==== onCreate()");
        // Removed again in onDestroy; without that, the manager would keep calling into a
        // destroyed screen.
        TVGameManager.getInstance().addListener(gameStateListener);
        // The receiver is unregistered in onDestroy. unregisterReceiver throws if it was never
        // registered, so the two calls must stay paired. Only senders holding the app's signature
        // permission reach it.
        registerReceiver(updateReceiver, new IntentFilter("action_bdc_update_msg"),
                TVGameApplication.APP_BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(this.getClass().getCanonicalName(), "==== onPause()");
        Statistics.pageEnd(this);
        isResumed = false;
        DownloadFileManager.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(this.getClass().getCanonicalName(), "==== onResume()");
        Statistics.pageStart(this);
        isResumed = true;
        // Paired with removeActivity in onPause, so the download manager only holds screens that
        // are in front.
        DownloadFileManager.getInstance().addActivity(this);
        // An empty history shows nothing; only one entry gets the dialog with its Open button.
        List<AppInfo> history = TVGameManager.getInstance().getHistory();
        // One pending entry opens a dialog. Several entries produce a single toast that joins
        // their getAppName values with commas, followed by download_tip_all. Example: three
        // entries give "a,b,c" plus the tip.
        if (history.size() == 1) {
            this.showInstallDialog(history.get(0).getAppName(), history.get(0).getApkPath());
        } else if (history.size() > 1) {
            StringBuilder sb = new StringBuilder();
            int count = 0;

            for (AppInfo app : history) {
                if (count != 0) {
                    sb.append(",");
                }
                sb.append(app.getAppName());
                count++;
            }

            String message = sb.toString() + getResources().getString(R.string.download_tip_all);
            // The toast stays up for 3000 ms.
            TVToast.showWithDuration(message, TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT, 3000L);
        }
        history.clear();
    }

    protected void onStart() {
        super.onStart();
        Logger.debug(this.getClass().getCanonicalName(), "==== onStart()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.debug(this.getClass().getCanonicalName(), "==== onRestart()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(this.getClass().getCanonicalName(), "==== onNewIntent()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
        Logger.debug(this.getClass().getCanonicalName(), "==== onStop()");
    }

    @Override
    protected void onDestroy() {
        // Both registrations are undone before super.onDestroy, mirroring their order in onCreate.
        unregisterReceiver(updateReceiver);
        TVGameManager.getInstance().removeListener(gameStateListener);
        isResumed = false;
        super.onDestroy();
        Logger.debug(this.getClass().getCanonicalName(), "==== onDestroy()");
    }

    /**
     * Acts only when this screen is resumed and the combination is status 2 with game type 102.
     * onAppRemoved passes status 101, so removals never reach the query. The first stored AppInfo
     * that is installed and matches both type and package feeds the dialog. Its history entry is
     * then dropped, so the next onResume does not prompt for it a second time.
     */
    protected void handleInstallStatus(String packageName, int gameType, int status) {
        if (isResumed && status == 2 && gameType == 102) {
            List<AppInfo> infos = DatabaseManager.getInstance().getSession().getAppInfoDao().queryBuilder()
                    .where(AppInfoDao.Properties.isInstall.eq(true),
                            AppInfoDao.Properties.gameType.eq(gameType),
                            AppInfoDao.Properties.packageName.eq(packageName)).list();

            if (infos.size() > 0) {
                AppInfo app = infos.get(0);
                showInstallDialog(app.getAppName(), app.getApkPath());
                TVGameManager.getInstance().removeHistory(gameType, packageName);
            }
        }
    }

    /**
     * apkPath is final because the Open button's listener captures it. The cancel listener adds no
     * action of its own.
     */
    private void showInstallDialog(String appName, final String apkPath) {
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_size_540);
        int height = getResources().getDimensionPixelSize(R.dimen.dialog_size_348);

        View view = View.inflate(this, R.layout.common_dialog_text, null);
        TextView textView = (TextView) view;
        textView.setText(appName + TVGameApplication.getApplication().getResources()
                .getString(R.string.sandboxgame_install));
        MetroDialog.MetroDialogBuilder dialog = MetroDialog.create(this, view, width, height);
        dialog.setCanceledOnTouchOutside(false).setLeftButton(
                getResources().getString(R.string.sandboxgame_install_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setRightButton(getResources().getString(R.string.sandboxgame_install_open), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open launches the APK as game type 102, the same type
                        // handleInstallStatus filters on.
                        ValueUtils.startGame(102, apkPath);
                    }
                }).showWithoutFocus();
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A tip that arrives while the screen is not resumed is dropped, not queued.
            if (!isResumed) {
                return;
            }

            final String action = intent.getAction();
            if ("action_bdc_update_msg".equals(action)) {
                Serializable info = intent.getSerializableExtra("intent_extra_update_info");
                // The instanceof test also rejects a missing extra, since null is never an
                // instance.
                if (info instanceof UpdateInfo) {
                    UpdateMananger.INSTANCE.showUpdateTip(context, (UpdateInfo) info);
                }
            }
        }
    };

    private SDKActivity.GamepadStatusListener gamepadListener = new SDKActivity.GamepadStatusListener() {
        @Override
        public void onGamepadStatusChange(boolean connected) {
            super.onGamepadStatusChange(connected);

            GamepadUtil gamepadUtil = ((TVGameApplication) TVGameApplication.getApplication()).getInputInterceptor()
                    .getGamepadUtil();

            // The hook gets USB and virtual pads together. Example: two USB pads and one virtual
            // pad give 3.
            int currentCount = gamepadUtil.getUsbGamepadList().size() + gamepadUtil.getVirtualGamepadNum();
            onGamepadCountUpdated(currentCount);

            Collection<InputDevice> currentDevices = gamepadUtil.getUsbGamepadList();

            // Counts only USB devices: the event fires when more are present now than the shared
            // map knows. Example: map of 1 and a live list of 2 fire it.
            if (currentDevices != null && gamepadDevices != null && gamepadDevices.size() < currentDevices.size()) {
                EventTracker.trackEvent011002();
            }

            // to check whether new gamepad is connected
            Iterator<InputDevice> it = currentDevices.iterator();
            // New pads are looked for only on a connect event. Each unknown id gets exactly one of
            // three prompts, chosen by whether the pad is supported and whether its keymap status
            // contains "setted". It is then put in the map, so a pad is announced once per
            // connection.
            if (connected) {
                while (it.hasNext()) {
                    InputDevice device = it.next();
                    if (!gamepadDevices.containsKey(device.getId())) {
                        Boolean adapted = gamepadUtil.support(device);
                        Boolean activated = GamepadKeymapManager.getInstance().getStatus(device).contains("setted");

                        // 已适配
                        if (adapted) {
                            String gamepadName = gamepadUtil.getGamepadName(device);
                            // The name falls back to the unknown-pad string both for null and for
                            // the literal text "null".
                            if (gamepadName == null || gamepadName.equals("null")) {
                                gamepadName = getResources().getString(R.string.gamepad_unknown_pad);
                            }
                            // 支持、适配，连接手柄
                            EventTracker.trackEvent011101();
                            TVToast.showWithDuration(
                                    getString(R.string.support_gamepad_connected_prompt, gamepadName),
                                    TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT, 3000L);
                        }

                        if (!adapted && activated) {
                            // 不支持，手柄已激活．连接手柄
                            EventTracker.trackEvent011102();
                            TVToast.showWithDuration(getString(R.string.unsupport_adaptived_gamepad_connected_prompt),
                                            TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT, 3000L);
                        }

                        if (!adapted && !activated) {
                            // 不支持，手柄未激活，连接手柄
                            EventTracker.trackEvent011102();
                            // While the gamepad settings screen is on top, an unsupported, unset
                            // pad gets a different prompt.
                            if (ValueUtils.isTopActivity(getApplicationContext(), "GamepadSettingActivity") == false) {
                                TVToast.showWithDuration(
                                        getString(R.string.unsupport_unadaptived_gamepad_connected_prompt),
                                        TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT, 3000L);
                            } else {
                                TVToast.showWithDuration(
                                        getString(R.string.unsupport_unadaptived_gamepad_insettingpage_onnected_prompt),
                                        TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT, 3000L);
                            }
                        }
                        gamepadDevices.put(device.getId(), device);
                    }
                }
            }

            // to check gamepad is removed
            Iterator<Map.Entry<Integer, InputDevice>> entry = gamepadDevices.entrySet().iterator();
            List<Integer> removedDevices = new ArrayList<Integer>();
            while (entry.hasNext()) {
                Map.Entry<Integer, InputDevice> mapEntry = entry.next();
                if (!currentDevices.contains(gamepadDevices.get(mapEntry.getKey()))) {
                    removedDevices.add(mapEntry.getKey());
                    // 手柄断开连接
                    TVToast.showWithDuration(getString(R.string.gamepad_disconnected_prompt), TVToast.Gravity.BOTTOM_SIDE,
                            TVToast.AnimType.BOTTOM_IN_OUT, 3000L);
                }
            }
            // Ids are removed only after the loop, because removing from the map while iterating
            // its entry set would throw ConcurrentModificationException.
            for (int id : removedDevices) {
                gamepadDevices.remove(id);
            }
        }
    };

    @Override
    protected SDKActivity.GamepadStatusListener getGamepadListener() {
        // Hands SDKActivity the single listener instance created with this screen.
        return gamepadListener;
    }

    /**
     * Receives the total pad count on every status change. Empty here, for subclasses to override.
     */
    protected void onGamepadCountUpdated(int currentCount) {

    }

    /**
     * Hook fed from onStorageChanged with its storage status. It is empty here.
     */
    protected void onStorageStatusChanged(int storageStatus) {

    }

    /**
     * Forwards manager events into this screen. It is registered only between onCreate and
     * onDestroy.
     */
    private TVGameManager.GameStateListener gameStateListener = new TVGameManager.GameStateListener() {

        @Override
        public void onStorageChanged(int storageStatus) {
            onStorageStatusChanged(storageStatus);
        }

        @Override
        public void onAppInstalled(String packageName, int gameType, int status) {
            handleInstallStatus(packageName, gameType, status);
        }

        @Override
        public void onAppRemoved(String packageName, int gameType) {
            // Removals are mapped to status 101 so they share handleInstallStatus.
            handleInstallStatus(packageName, gameType, 101);
        }
    };
}
