/*
 * Parses a JSON controller configuration into per-device records and serves each device's
 * scan-code-to-key-code map, axis remaps, alias and disabled flag, looked up by a device key.
 * setConfig drives everything: parseConfigs reads the global fields and the device entries,
 * loadKeyLayouts indexes the key layout files present on the system, then each entry gets its key
 * codes and, under a platform/force/layout rule, its axes before being stored in configs. Stored
 * configs and live InputDevice objects both get their keys from makeDeviceKey, so a device matches
 * only when both sides yield the same key. configs is assigned only in setConfig, so it must run
 * before any lookup.
 */
package com.baidu.android.teleplus.controller.sdk.intercept;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.MotionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class parses and caches input configurations,
 * and returns all kinds of configured input data to various interfaces.
 * 
 */
public class InputConfigManager {

    private static final String KEY_VERSION = "version";

    private static final String KEY_CONFIG = "config";

    private static final String KEY_PLATFORM = "platform";

    private static final String KEY_DESCRIPTOR = "descriptor";

    private static final String KEY_VENDOR = "vendor";

    private static final String KEY_PRODUCT = "product";

    private static final String KEY_NAME = "name";

    private static final String KEY_TYPE = "type";

    private static final String KEY_FORCE = "force";

    private static final String KEY_KEYMAPS = "keymaps";

    private static final String KEY_AXISMAPS = "axismaps";

    private static final String KEY_DISABLE = "disable";

    private static final String KEY_ALIAS = "alias";

    private static final String KEY_SCAN = "scan";

    private static final String KEY_KEY = "key";

    private static final String KEY_AXIS_FAKE = "fake";
    
    private static final String KEY_AXIS = "axis";

    private static final String KEY_INVERT = "invert";

    private static final String KEY_RANGE = "range";

    private static final String KEY_RANGE_FAKE = "fake";

    private static final String KEY_RANGE_MAPTO = "mapto";

    /**
     * Type used when the configuration does not specify one.
     */
    public static final int TYPE_UNSET = -1;

    // values of the "force" field
    public static final int FLAG_NONE = 0;
    
    public static final int FLAG_SET = 1;

    private static final String VALUE_GENERIC = "generic";

    /**
     * Top-level "version" of the last parsed configuration; 0 when absent.
     */
    private int version;

    /**
     * Top-level "platform", defaulting to "generic"; any other value makes setConfig build axes
     * for every device.
     */
    private String platform;

    /**
     * Read from the "descriptor" field (default true) before any key is made; when false,
     * makeDeviceKey skips the descriptor branch and falls back to the name.
     */
    private boolean useDescriptor;
    
    /**
     * Device key to DeviceConfig, replaced wholesale by each setConfig call.
     */
    private Map configs;

    /**
     * Device keys of the local key layout files, holding DeviceConfigs that carry only vendor,
     * product and key; used only for the containment test in hasKeyLayout.
     */
    private Map keyLayouts;

    /**
     * Axis entry as parsed, with names still unresolved; buildAxes turns it into an AxisMap.
     */
    private static class AxisSpec {
        /**
         * Taken from the entry's "axis" field.
         */
        String fakeName;

        /**
         * Taken from the entry's "fake" field, falling back to fakeName when that field is
         * missing, so an entry with only "axis" names the same axis twice.
         */
        String axisName;

        boolean invert;

        /**
         * Null unless the entry had both a "fake" and a "mapto" range array.
         */
        AxisRange range;
    }

    /**
     * One scan code and key name pair from "keymaps", resolved later by buildKeyCodes.
     */
    private static class KeyMap {
        int scanCode;

        String keyName;
    }

    /**
     * min and max come from the "fake" array and mapMin and mapMax from the "mapto" array; a
     * missing array element reads as NaN.
     */
    public static class AxisRange {
        public double min;

        public double max;

        public double mapMin;

        public double mapMax;
    }

    public static class AxisMap {
        /**
         * MotionEvent axis id resolved from AxisSpec.axisName; it is also this map's key in the
         * device's axes array.
         */
        public int axis;

        /**
         * MotionEvent axis id resolved from AxisSpec.fakeName.
         */
        public int fakeAxis;

        public boolean invert;

        /**
         * Null when the configuration gave no complete range.
         */
        public AxisRange range;
    }

    private static class DeviceConfig {
        /**
         * vendor and product are read with optInt, so they are plain JSON numbers and 0 when
         * missing.
         */
        int vendor;

        int product;

        String name;

        /**
         * Empty string when absent, which makes getDeviceAlias fall back to name.
         */
        String alias;

        /**
         * Result of buildDeviceKey; makeDeviceKey receives it in the descriptor position.
         */
        String key;

        /**
         * TYPE_UNSET when the entry has no "type".
         */
        int type;

        /**
         * When non-zero, the axis maps are built even if a local key layout
         * exists for the device.
         */
        int force;

        /**
         * When true, events from this device are reported as disabled.
         */
        boolean disabled;

        /**
         * KeyMap entries in file order; never null after parseConfigs.
         */
        ArrayList keyMaps;

        /**
         * AxisSpec entries in file order; never null after parseConfigs.
         */
        ArrayList axisMaps;

        /**
         * Scan code to Android key code; stays null when no key name resolved.
         */
        SparseIntArray keyCodes;

        /**
         * Axis id to AxisMap; stays null when axes were not built or none resolved.
         */
        SparseArray axes;
    }

    /**
     * The key both configs and keyLayouts are stored under, so it must agree with getDeviceKey for
     * live devices to match.
     */
    private String deviceKeyOf(DeviceConfig config) {
        return makeDeviceKey(config.vendor, config.product, config.key, config.name);
    }

    /**
     * Returns "" only when vendor and product are both zero; vendor 0 with product 5 still takes
     * the encoded branch, CompatUtils.encodeKey over ":vvvv:pppp:" built from the formatHex
     * values.
     */
    private String buildDeviceKey(DeviceConfig config) {
        int vendor = config.vendor;
        int product = config.product;
        if(vendor == 0 && product == 0) {
            return "";
        } else {
            return CompatUtils.encodeKey(":" + CompatUtils.formatHex(vendor,false,4) + ":" + CompatUtils.formatHex(product,false,4) + ":" );
        }
    }

    /**
     * Indexes file names that split on '_' and '.' into exactly five parts, the
     * Vendor_xxxx_Product_yyyy.kl shape: "Vendor_1234_Product_abcd.kl" gives vendor 0x1234 (4660)
     * and product 0xabcd (43981). Other names, or ones whose second or fourth part is not hex, are
     * skipped. It must run after parseConfigs because deviceKeyOf reads useDescriptor.
     */
    private void loadKeyLayouts() {
        keyLayouts = new HashMap();
        final String baseDir = "/system/usr/keylayout";
        File file = new File(baseDir);
        // list() returns null when the directory is missing or unreadable, leaving keyLayouts
        // empty.
        String[] files = file.list();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String name = files[i];
                String[] part = name.split("[_.]");
                if (part.length == 5) {
                    DeviceConfig config = new DeviceConfig();
                    try {
                        config.vendor = Integer.parseInt(part[1], 16);
                        config.product = Integer.parseInt(part[3], 16);
                        config.key = buildDeviceKey(config);
                        keyLayouts.put(deviceKeyOf(config), config);
                    } catch (NumberFormatException e) {
                    }

                }

            }
        }

    }

    /**
     * Entries whose name resolves to 0 through KeyCodeTable.codeOf are dropped; a repeated scan
     * code keeps its last mapping.
     */
    private void buildKeyCodes(DeviceConfig config) {
        ArrayList keyMaps = config.keyMaps;
        final int count = keyMaps.size();
        SparseIntArray codeSet = new SparseIntArray(count);
        for (int i = 0; i < count; i++) {
            KeyMap keyMap = (KeyMap) keyMaps.get(i);
            int scanCode = keyMap.scanCode;
            int keyCode = KeyCodeTable.codeOf(keyMap.keyName);
            if (keyCode != 0) {
                codeSet.put(scanCode, keyCode);
            }
        }
        // Leaves keyCodes null rather than empty, so getKeyCodes returns null for a device with no
        // usable key maps.
        if (codeSet.size() > 0) {
            config.keyCodes = codeSet;
        }
    }

    /**
     * Case-insensitive, so "Generic" also counts as generic.
     */
    private boolean isNotGeneric() {
        return !VALUE_GENERIC.equalsIgnoreCase(platform);
    }

    /**
     * Returns null for a null or invalid JSON string, an empty list when there is no "config"
     * array, and otherwise one DeviceConfig per object element, skipping non-object elements. It
     * also overwrites version, platform and useDescriptor as a side effect.
     */
    private ArrayList parseConfigs(String json) {
        if (json != null) {
            try {
                ArrayList configs = new ArrayList();
                JSONObject root = new JSONObject(json);
                // 'global' properties
                version = root.optInt(KEY_VERSION);
                platform = root.optString(KEY_PLATFORM, VALUE_GENERIC);

                // this flag allows turning off the use of the descriptor
                useDescriptor = root.optBoolean(KEY_DESCRIPTOR, true);

                // 'config' array contains device configurations
                JSONArray configArray = root.optJSONArray(KEY_CONFIG);
                if (configArray != null) {
                    for (int j = 0; j < configArray.length(); j++) {
                        JSONObject fromJson = configArray.optJSONObject(j);
                        if (fromJson != null) {
                            DeviceConfig config = new DeviceConfig();
                            config.vendor = fromJson.optInt(KEY_VENDOR);
                            config.product = fromJson.optInt(KEY_PRODUCT);
                            config.name = fromJson.optString(KEY_NAME);
                            config.alias = fromJson.optString(KEY_ALIAS);
                            // vendor and product are already set above, which is all
                            // buildDeviceKey reads.
                            config.key = buildDeviceKey(config);

                            config.type = fromJson.optInt(KEY_TYPE, TYPE_UNSET);
                            config.force = fromJson.optInt(KEY_FORCE, FLAG_NONE);
                            config.disabled = fromJson.optBoolean(KEY_DISABLE, false);

                            ArrayList keyMapList = new ArrayList();
                            JSONArray keyMapArray = fromJson.optJSONArray(KEY_KEYMAPS);
                            if (keyMapArray != null) {
                                for (int k = 0; k < keyMapArray.length(); k++) {
                                    JSONObject keyMapJson = keyMapArray.optJSONObject(k);
                                    if (keyMapJson != null) {
                                        KeyMap keyMap = new KeyMap();
                                        // Missing fields read as 0 and "" here.
                                        keyMap.scanCode = keyMapJson.optInt(KEY_SCAN);
                                        keyMap.keyName = keyMapJson.optString(KEY_KEY);
                                        keyMapList.add(keyMap);
                                    }
                                }
                            }
                            config.keyMaps = keyMapList;
                            ArrayList axisMapList = new ArrayList();
                            JSONArray axisMapArray = fromJson.optJSONArray(KEY_AXISMAPS);
                            if (axisMapArray != null) {
                                for (int m = 0; m < axisMapArray.length(); m++) {
                                    JSONObject axisMapJson = axisMapArray.optJSONObject(m);
                                    if (axisMapJson != null) {
                                        axisMapList.add(parseAxisMap(axisMapJson));
                                    }
                                }
                            }
                            config.axisMaps = axisMapList;
                            configs.add(config);
                        }
                    }
                }
                return configs;
            } catch (JSONException e) {
                // setConfig then sees null and ends with an empty configs map.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Always returns a spec, even for an entry with no usable fields; buildAxes later drops it if
     * a name does not resolve.
     */
    private AxisSpec parseAxisMap(JSONObject axisMapJson) {
        AxisSpec spec = new AxisSpec();
        if (axisMapJson != null) {
            spec.fakeName = axisMapJson.optString(KEY_AXIS);
            spec.axisName = axisMapJson.optString(KEY_AXIS_FAKE, spec.fakeName);
            spec.invert = axisMapJson.optBoolean(KEY_INVERT);
            JSONObject rangeJson = axisMapJson.optJSONObject(KEY_RANGE);
            if (rangeJson != null) {
                AxisRange range = new AxisRange();
                JSONArray array = rangeJson.optJSONArray(KEY_RANGE_FAKE);
                if (array != null) {
                    range.min = array.optDouble(0);
                    range.max = array.optDouble(1);

                    array = rangeJson.optJSONArray(KEY_RANGE_MAPTO);
                    if (array != null) {
                        range.mapMin = array.optDouble(0);
                        range.mapMax = array.optDouble(1);
                        // The range is attached only when both arrays exist; with only "fake" it
                        // is discarded.
                        spec.range = range;
                    }
                }
            }
        }
        return spec;
    }

    /**
     * MotionEvent.axisFromString returns -1 for an unknown name, and an entry is kept only when
     * both names resolve. Entries are keyed by target axis, so a repeated axis keeps the last one.
     */
    private void buildAxes(DeviceConfig config) {
        ArrayList axisMaps = config.axisMaps;
        final int count = axisMaps.size();
        SparseArray axisSet = new SparseArray(count);
        for (int i = 0; i < count; i++) {
            AxisSpec spec = (AxisSpec) axisMaps.get(i);
            AxisMap axis = new AxisMap();
            axis.axis = MotionEvent.axisFromString(spec.axisName);
            axis.fakeAxis = MotionEvent.axisFromString(spec.fakeName);
            if (axis.axis != -1 && axis.fakeAxis != -1) {
                axis.invert = spec.invert;
                axis.range = spec.range;
                axisSet.put(axis.axis, axis);
            }
        }
        if (axisSet.size() > 0) {
            config.axes = axisSet;
        }
    }

    /**
     * Matches by device key only, so the result depends on which makeDeviceKey branch the config
     * took.
     */
    private boolean hasKeyLayout(DeviceConfig config) {
        return keyLayouts.containsKey(deviceKeyOf(config));
    }

    public int getVersion() {

        return version;
    }

    /**
     * Null for a null or empty key, an unknown device, or a device whose key maps did not resolve.
     */
    public SparseIntArray getKeyCodes(String deviceKey) {
        if (deviceKey != null && deviceKey.length() > 0) {
            DeviceConfig config = (DeviceConfig) configs.get(deviceKey);
            return config == null ? null : config.keyCodes;
        }

        return null;
    }

    /**
     * Picks the first form that applies: formatHex of vendor and product joined by '_' when vendor
     * IDs are supported and both are non-zero; else the lowercased descriptor when descriptors are
     * supported, useDescriptor is set and it is non-empty; else the trimmed name, or "" when the
     * name is null or blank.
     */
    public String makeDeviceKey(int vendor, int product, String descriptor, String name) {
        String key = name == null ? null : name.trim();
        if(CompatUtils.supportsVendorIds() && vendor != 0 && product != 0) {
            key = CompatUtils.formatHex(vendor,false,4) + "_" + CompatUtils.formatHex(product,false,4);
        } else if(CompatUtils.supportsDescriptors() && useDescriptor && descriptor != null && descriptor.length() > 0) {
            key = descriptor.toLowerCase();
        } else if (key == null || key.length() <= 0) {
            key = "";
        }
        return key;
    }

    /**
     * A null target gives a null key, which the map does not contain, so the result is false.
     */
    public boolean isConfigured(InputDevice target) {
        String deviceKey = getDeviceKey(target);
        return configs.containsKey(deviceKey);
    }

    /**
     * False when the event has no device or that device has no configuration.
     */
    public boolean isDisabled(InputEvent event) {
        boolean disabled = false;
        InputDevice device = event.getDevice();
        if (device != null) {
            String deviceKey = getDeviceKey(device);
            DeviceConfig config = (DeviceConfig) configs.get(deviceKey);
            disabled = config == null ? false : config.disabled;
        }
        return disabled;
    }

    public SparseArray getAxes(String deviceKey) {
        if (deviceKey != null && deviceKey.length() > 0) {
            DeviceConfig config = (DeviceConfig) configs.get(deviceKey);
            return config == null ? null : config.axes;
        }

        return null;
    }

    /**
     * Prefers a non-empty alias, else the configured name, which is "" when the JSON had none.
     */
    public String getDeviceAlias(InputDevice target) {
        if (target != null) {
            String deviceKey = getDeviceKey(target);
            DeviceConfig config = (DeviceConfig) configs.get(deviceKey);
            if (config != null) {
                return config.alias != null && config.alias.length() > 0 ? config.alias : config.name;
            }
        }
        return null;
    }

    /**
     * The lint suppression covers getVendorId, getProductId and getDescriptor, which run only
     * behind the CompatUtils support checks.
     */
    @SuppressLint("NewApi")
    public String getDeviceKey(InputDevice device) {
        String key = null;

        if(device != null) {
            String name = device.getName();
            int vendor = 0;
            int product = 0;
            if(CompatUtils.supportsVendorIds()) {
                vendor = device.getVendorId();
                product = device.getProductId();
            }
            // "" keeps makeDeviceKey off the descriptor branch.
            String descriptor = CompatUtils.supportsDescriptors() ? device.getDescriptor() : "";
            key = makeDeviceKey(vendor,product,descriptor,name);
        }

        return key;
    }

    /**
     * A null or unparsable string clears every previous configuration, since configs is replaced
     * first.
     */
    public void setConfig(String jsonConfig) {
        configs = new HashMap();
        if (jsonConfig != null) {
            ArrayList configArray = parseConfigs(jsonConfig);
            if (configArray != null) {
                loadKeyLayouts();
                for (Iterator it = configArray.iterator(); it.hasNext();) {
                    DeviceConfig config = (DeviceConfig) it.next();
                    
                    buildKeyCodes(config);
                    
                    // Axes are skipped only when a local layout exists, the platform is generic
                    // and force is 0. With platform "generic", a matching layout file and force 0,
                    // getAxes returns null for that device; "force":1 builds the axes anyway.
                    if (!hasKeyLayout(config) || isNotGeneric() || config.force != FLAG_NONE) {
                        buildAxes(config);
                    }
                    
                    // Entries with the same key collapse to the last one.
                    configs.put(deviceKeyOf(config), config);
                }
            }
        }
    }
}
