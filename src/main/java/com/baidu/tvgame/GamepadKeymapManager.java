/*
 * Tracks USB gamepads by a key built from each device's name and ids, caching one keymap (button
 * code to scan code) and one status string per key. refreshGamepadStatus drops statuses of
 * unplugged pads, loads saved maps for connected pads from per-device preference files and sets
 * their status; on its first call it also publishes the config. saveKeyMap and loadKeyMap write
 * and read those files one code at a time. saveConfigPref turns the cached maps of connected pads
 * into one JSON string with version, platform, config and descriptor fields and stores it under
 * "keymap".
 */
package com.baidu.tvgame;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.baidu.android.teleplus.controller.sdk.intercept.GamepadUtil;
import com.baidu.tvgame.business.TVGameManager;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.device.PreferenceUtils;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a key remapping and a status string for each USB gamepad. The mappings of the connected
 * pads are published as JSON in a shared preference file opened world-readable and multi-process.
 */
public class GamepadKeymapManager
{
    /**
     * Set once by getInstance. It is volatile so that other threads see the fully constructed
     * object after the unlocked null test.
     */
    private static volatile GamepadKeymapManager instance;

    /**
     * Keymaps keyed by getDeviceKey, each mapping keyValueArray codes to scan codes. saveKeyMap
     * and loadKeyMap fill it and clearKeyMaps empties it.
     */
    private Hashtable<String, SparseIntArray> keyMaps = new Hashtable<String, SparseIntArray>();

    /**
     * Only read and written through getMode and setMode.
     */
    private int mode = 0;

    /**
     * Status per getDeviceKey, rebuilt by refreshGamepadStatus: entries for unplugged pads are
     * removed, and each connected pad gets one of four strings.
     */
    private Hashtable<String, String> statusMap = new Hashtable<String, String>();

    /**
     * Written by buildDeviceJson for each device (true from KitKat on, false before) and published
     * as "descriptor" by buildConfigJson. It stays true when no device entry is built.
     */
    private Boolean descriptorFlag = true;

    /**
     * Makes refreshGamepadStatus publish the config only on its first call; any later publishing
     * needs an explicit saveConfigPref.
     */
    private boolean firstRun = true;

    /**
     * The ten codes that make up a full keymap. Each code, as text, is a preference key in the
     * device's file and one entry of the published JSON, so changing this array changes what
     * loadKeyMap requires.
     */
    public int[] keyValueArray = new int[] {
            KeyEvent.KEYCODE_BUTTON_X,
            KeyEvent.KEYCODE_BUTTON_Y,
            KeyEvent.KEYCODE_BUTTON_A,
            KeyEvent.KEYCODE_BUTTON_B,
            KeyEvent.KEYCODE_BUTTON_L1,
            KeyEvent.KEYCODE_BUTTON_L2,
            KeyEvent.KEYCODE_BUTTON_R1,
            KeyEvent.KEYCODE_BUTTON_R2,
            KeyEvent.KEYCODE_BUTTON_SELECT,
            KeyEvent.KEYCODE_BUTTON_START, };

    /**
     * Replaced with a new array on each buildConfigArray call.
     */
    private JSONArray configArray = null;

    /**
     * From API 19 the key is the name followed by the product id and the vendor id as decimal
     * text; for example, name "Pad" with product 4 and vendor 1118 gives "Pad41118". On API 16 to
     * 18 it is the name plus the descriptor, and below that the name alone. The key also names the
     * preference file used by saveKeyMap and loadKeyMap.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getDeviceKey(InputDevice inputDevice)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return inputDevice.getName() + String.valueOf(inputDevice.getProductId())
                    + String.valueOf(inputDevice.getVendorId());
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            return inputDevice.getName() + inputDevice.getDescriptor();
        }
        return inputDevice.getName();
    }

    private String getKeyName(int keyCode)
    {
        return KeyEvent.keyCodeToString(keyCode);
    }

    /**
     * True once refreshGamepadStatus has recorded a status for this device's key.
     */
    public boolean hasStatus(InputDevice inputDevice)
    {
        String status = statusMap.get(getDeviceKey(inputDevice));
        if (status != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 获取类的唯一实例
     * 
     * @return 类实例
     */
    public static GamepadKeymapManager getInstance()
    {
        // The unlocked test skips locking once the instance exists; creation is locked on
        // TVGameManager.class.
        if (instance == null)
        {
            synchronized (TVGameManager.class)
            {
                if (instance == null)
                {
                    instance = new GamepadKeymapManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据手柄设备插拨更新手柄map
     * 
     * @param gamepadUtil
     *            GamepadUtil
     */
    public void refreshGamepadStatus(GamepadUtil gamepadUtil)
    {
        // First pass: each stored key is copied into removeInputDevice and blanked with "" when a
        // connected USB pad has the same key, so only keys of unplugged pads remain. Removal waits
        // until after the loop because removing during keySet iteration would break the iterator.
        Iterator<String> iter = statusMap.keySet().iterator();
        String[] removeInputDevice = new String[statusMap.keySet().size()];
        int index = 0;
        Logger.debug("updateDeviceGamepadMap: ", "enter");
        while (iter.hasNext())
        {
            String saveDevice = iter.next();
            Iterator<InputDevice> iterUsb = gamepadUtil.getUsbGamepadList().iterator();
            removeInputDevice[index] = saveDevice;
            while (iterUsb.hasNext())
            {
                InputDevice inputDevice = iterUsb.next();
                String deviceKey = getDeviceKey(inputDevice);
                if (deviceKey.equals(saveDevice))
                {
                    removeInputDevice[index] = "";
                    break;
                }
            }
            index++;
        }
        for (int i = 0; i != removeInputDevice.length; i++)
        {
            // Compares references: blanked slots hold the same "" literal that was assigned above.
            if (removeInputDevice[i] != "")
            {
                statusMap.remove(removeInputDevice[i]);
            }
        }
        // Second pass loads a saved keymap for each connected pad if none is cached. Status is
        // then "support and setted", "setted", "support" or "none", depending on whether a map
        // exists and whether gamepadUtil supports the device.
        Iterator<InputDevice> usbIter = gamepadUtil.getUsbGamepadList().iterator();
        while (usbIter.hasNext())
        {
            InputDevice inputDevice = usbIter.next();
            String deviceKey = getDeviceKey(inputDevice);
            // loadKeyMap is all-or-nothing, so a pad with only part of a map saved stays without a
            // keymap and gets "support" or "none".
            if (getKeyMap(inputDevice) == null)
            {
                loadKeyMap(inputDevice);
            }
            if (getKeyMap(inputDevice) != null)
            {
                if (gamepadUtil.support(inputDevice))
                {
                    statusMap.put(deviceKey, "support and setted");
                }
                else
                {
                    statusMap.put(deviceKey, "setted");
                }
            }
            else
            {
                if (gamepadUtil.support(inputDevice))
                {
                    statusMap.put(deviceKey, "support");
                }
                else
                {
                    statusMap.put(deviceKey, "none");
                }
            }
            Logger.debug("mGamepadMap: Manager: inputDevice: ", inputDevice.toString());
            Logger.debug("mGamepadMap: Manager: ", statusMap.get(deviceKey));
        }
        // saveConfigPref returns early when no pad is connected or no keymap is cached, yet
        // firstRun is cleared either way.
        if (firstRun)
        {
            saveConfigPref(gamepadUtil);
            firstRun = false;
        }
    }

    /**
     * 判断内部map中是否有对应device的key
     * 
     * @param inputDevice
     *            InputDevice
     * @return SparseIntArray
     */
    public SparseIntArray getKeyMap(InputDevice inputDevice)
    {
        // Null when nothing is cached at all, or when nothing is cached for this device's key.
        if (keyMaps != null && keyMaps.size() > 0)
        {
            return keyMaps.get(getDeviceKey(inputDevice));
        }
        else
        {
            return null;
        }
    }

    /**
     * 获取mode
     * 
     * @return mode
     */
    public int getMode()
    {
        return mode;
    }

    /** 类设置 **************************************************************************** */

    /**
     * 设置mode
     * 
     * @param mode
     *            GP模式
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * 获取inputDevice对应状态
     * 
     * @param inputDevice
     *            InputDevice
     * @return String
     */
    public String getStatus(InputDevice inputDevice)
    {
        // Null for a device that was not connected at the last refreshGamepadStatus.
        return statusMap.get(getDeviceKey(inputDevice));
    }

    /**
     * 保存keymap SparseArray数组
     * 
     * @param inputDevice
     *            InputDevice
     * @param keyMap
     *            SparseIntArray
     */
    public void saveKeyMap(InputDevice inputDevice, SparseIntArray keyMap)
    {
        // Stores a value for every code of keyValueArray, a code missing from keyMap as 0 (the scan
        // that buildKeyArray publishes for it), so that loadKeyMap finds them all again.
        keyMaps.put(getDeviceKey(inputDevice), keyMap);
        // Each code is written as its own value in the preference file named by the device key.
        // The published config JSON is not rewritten here, only by saveConfigPref.
        for (int i = 0; i != keyValueArray.length; i++)
        {
            PreferenceUtils.putValueInFile(TVGameApplication.getApplication(),
                    String.valueOf(keyValueArray[i]), keyMap.get(keyValueArray[i]),
                    getDeviceKey(inputDevice));
        }
    }

    /** 主要函数 ************************************************************************** */

    /**
     * 清除map数据
     */
    public void clearKeyMaps()
    {
        // Clears only the cache; the saved per-device files and statusMap stay, so the next
        // refreshGamepadStatus reloads maps from the files.
        if (keyMaps == null || keyMaps.isEmpty())
        {
            return;
        }
        keyMaps.clear();
    }

    /**
     * 取出keymap SparseArray对应数据
     * 
     * @param inputDevice
     *            InputDevice
     * @return 是否读取成功
     */
    public boolean loadKeyMap(InputDevice inputDevice)
    {
        // Reads each code's scan value with -1 as the missing marker. The first missing code
        // returns false and caches nothing, so a stored scan of -1 also counts as missing. When
        // all ten are stored, keyMaps gets a ten-entry map and true is returned.
        SparseIntArray keyMap = new SparseIntArray(keyValueArray.length);
        for (int i = 0; i != keyValueArray.length; i++)
        {
            int scanCode = PreferenceUtils.getValueFromFile(
                    TVGameApplication.getApplication(), String.valueOf(keyValueArray[i]), -1,
                    getDeviceKey(inputDevice));
            if (scanCode == -1)
            {
                return false;
            }
            keyMap.put(keyValueArray[i], scanCode);
        }
        keyMaps.put(getDeviceKey(inputDevice), keyMap);
        return true;
    }

    /**
     * One {"scan","key"} object per keyValueArray entry. A code missing from the map gives scan 0,
     * because SparseIntArray.get defaults to 0. Example: 96 gives key "KEYCODE_BUTTON_A".
     */
    private JSONArray buildKeyArray(SparseIntArray keyMap) throws JSONException
    {
        JSONArray keyArray = new JSONArray();
        for (int i = 0; i != keyValueArray.length; i++)
        {
            JSONObject singleKeyObject = new JSONObject();
            singleKeyObject.put("scan", keyMap.get(keyValueArray[i]));
            singleKeyObject.put("key", getKeyName(keyValueArray[i]));
            keyArray.put(singleKeyObject);
        }
        return keyArray;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private JSONObject buildDeviceJson(InputDevice inputDevice, JSONArray keyArray)
            throws JSONException
    {
        JSONObject deviceObject = new JSONObject();
        // From KitKat, vendor and product are added only when positive, so a pad reporting 0 has
        // no such field. Before KitKat both are written as 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            descriptorFlag = true;
            if (inputDevice.getVendorId() > 0)
            {
                deviceObject.put("vendor", inputDevice.getVendorId());
            }
            if (inputDevice.getProductId() > 0)
            {
                deviceObject.put("product", inputDevice.getProductId());
            }
        }
        else
        {
            descriptorFlag = false;
            deviceObject.put("vendor", 0);
            deviceObject.put("product", 0);
        }
        // A null name is written as ""; a present name is trimmed of leading and trailing
        // whitespace.
        if (inputDevice.getName() != null)
        {
            deviceObject.put("name", inputDevice.getName().trim());
        }
        else
        {
            deviceObject.put("name", "");
        }
        deviceObject.put("type", 0);
        deviceObject.put("keymaps", keyArray);
        return deviceObject;
    }

    /**
     * Rebuilds configArray from scratch with one entry per cached keymap whose pad is connected. A
     * JSONException drops only that device's entry.
     */
    private JSONArray buildConfigArray(GamepadUtil gamepadUtil)
    {
        configArray = new JSONArray();
        Iterator<String> iter = keyMaps.keySet().iterator();
        Logger.debug("initWhoeTeleplusConfig: mKeyMap.size(): ",
                String.valueOf(keyMaps.keySet().size()));
        while (iter.hasNext())
        {
            String key = iter.next();
            InputDevice inputDevice = null;
            // For each cached key, inputDevice is left at the matching pad or reset to null after
            // each mismatch, so null after this loop means no connected pad has that key.
            Iterator<InputDevice> iterDevice = gamepadUtil.getUsbGamepadList().iterator();
            while (iterDevice.hasNext())
            {
                inputDevice = iterDevice.next();
                String deviceKey = getDeviceKey(inputDevice);
                if (deviceKey.equals(key))
                {
                    // 记录了device对应key的KeyMap
                    break;
                }
                inputDevice = null;
            }
            if (inputDevice == null)
            {
                // 手柄已拔出，其KeyMap不发布到其他手柄名下
                continue;
            }
            try
            {
                JSONObject singleObject = buildDeviceJson(inputDevice,
                        buildKeyArray(keyMaps.get(key)));
                configArray.put(singleObject);
                Logger.debug("initWhoeTeleplusConfig: singleObject: ", singleObject.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return configArray;
    }

    private JSONObject buildConfigJson(GamepadUtil gamepadUtil)
    {
        // "descriptor" is put after "config" because buildConfigArray sets descriptorFlag. A
        // JSONException leaves a partly filled object, which is still returned.
        JSONObject object = new JSONObject();
        try
        {
            object.put("version", 1);
            object.put("platform", "generic");
            object.put("config", buildConfigArray(gamepadUtil));
            object.put("descriptor", descriptorFlag);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return object;
    }

    private void clearSharedConfig()
    {
        // Opens the same world-readable, multi-process file that saveConfigPref writes, and
        // commits the removal synchronously.
        SharedPreferences sharedPref = TVGameApplication.getApplication().getSharedPreferences(
                "keymap_config_file", Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (sharedPref.contains("keymap"))
        {
            editor.remove("keymap").commit();
        }
    }

    /**
     * 映射配置写到文件
     */
    public void saveConfigPref(GamepadUtil gamepadUtil)
    {
        String singleDeviceConfig = null;
        // With no pad connected or no keymap cached, the file is left untouched, so any earlier
        // "keymap" entry stays as it was.
        if (gamepadUtil == null || gamepadUtil.getUsbGamepadList() == null || gamepadUtil.getUsbGamepadList().size() <= 0
                || keyMaps == null || keyMaps.size() <= 0)
        {
            return;
        }
        // Clearing and writing are two separate commits, so another process can read the file
        // between them and find no "keymap" entry.
        clearSharedConfig();
        SharedPreferences sharedPref = TVGameApplication.getApplication().getSharedPreferences(
                "keymap_config_file", Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPref.edit();
        singleDeviceConfig = buildConfigJson(gamepadUtil).toString();
        Logger.debug("initGamepadSharedConfigPref: origin", singleDeviceConfig);
        editor.putString("keymap", singleDeviceConfig).commit();
    }
}
