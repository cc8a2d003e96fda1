/*
 * Walks the plugin APK's compiled AndroidManifest.xml and attaches the intent filters of each
 * activity, service and receiver to the records held by the PluginApk it was built with.
 * parseManifest runs one pull loop per nesting level, each bounded by the depth of the element it
 * entered, and hands service and receiver elements to their own methods; all three share
 * parseIntentFilter. It reads plugin.assets, plugin.packageName and the activity and service
 * records, so PluginApk must build those before calling it; receiver records are created here
 * instead. Along the way it remembers the activity whose filter has both the MAIN action and the
 * LAUNCHER category.
 */
package com.baidu.avatar.room;

import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.baidu.avatar.log.Logger;
import com.baidu.avatar.util.Utils;
import com.baidu.avatar.util.XmlUtils;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 通过xml解析将插件仓的AndroidManifest.xml里面注册的组件数据填充到PluginApk实体中
 */
public final class ManifestParser {

    private PluginApk plugin;
    /**
     * Set by parseManifest to the class name of the last activity, in document order, whose intent
     * filter has the MAIN action and LAUNCHER category; stays null when none does. PluginApk
     * copies it after parsing.
     */
    String launcherActivityName;

    public ManifestParser(PluginApk plugin) {
        this.plugin = plugin;
    }

    /**
     * Exceptions are logged rather than thrown: a failure while reading one child of application
     * or of an activity is caught for that child and the walk goes on, while a failure outside
     * those catches ends the whole parse. The parser is closed in the finally block either way.
     */
    final void parseManifest() {

        XmlResourceParser parser = null;

        try {
            String manifestPath = "AndroidManifest.xml";
            // Reads from the asset paths of plugin.assets, so loadPlugin must have created assets
            // first; a null assets field throws into the outer catch.
            parser = plugin.assets.openXmlResourceParser(manifestPath);

            // Find the root element
            String tag;
            // Skips the prologue up to the first start tag; on an empty document it stops at
            // END_DOCUMENT, where getName returns null and the equals call below throws into the
            // outer catch.
            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.START_TAG || type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
            tag = parser.getName();

            String pkgName = null;
            if (tag.equals("manifest")) {
                pkgName = parser.getAttributeValue(null, "package");
            }

            // The root element has depth 1, and an END_TAG reports the same depth as its start
            // tag, so each loop here stops exactly at the closing tag of the element it entered.
            // E.g. with manifest(1) > application(2) > activity(3), the closing activity tag at
            // depth 3 ends the activity loop, while end tags of deeper children are just skipped.
            final int manifestDepth = parser.getDepth();
            while (true) {

                int type = parser.next();
                if (type == XmlPullParser.END_DOCUMENT
                        || (type == XmlPullParser.END_TAG && parser
                                .getDepth() <= manifestDepth)) {
                    break;
                }

                // Only start tags reach the dispatch below; end tags of deeper elements and
                // whitespace text are passed over.
                if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                    continue;
                }

                tag = parser.getName();
                // A permission element is left in place; any children it has are then read by this
                // same loop and match no branch.
                if (tag.equals("permission")) {

                    // permission 暂不解析

                } else if (tag.equals("application")) {

                    final int applicationDepth = parser
                            .getDepth();
                    while (true) {
                        // 读取失败时结束整个解析
                        type = parser.next();
                        if (type == XmlPullParser.END_DOCUMENT
                                || (type == XmlPullParser.END_TAG && parser
                                        .getDepth() <= applicationDepth)) {
                            break;
                        }

                        if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                            continue;
                        }

                        try {
                            String appTag = parser.getName();

                            // Only activity, service and receiver are handled; other application
                            // children such as provider are not skipped as a subtree, so their own
                            // children come through this loop and match no branch.
                            if (appTag.equals("activity")) {

                                String actFullName = parser.getAttributeValue(
                                        "http://schemas.android.com/apk/res/android", "name");
                                // A missing android:name gives null here and resolveClassName
                                // throws, which the catch below logs before reading on.
                                actFullName = resolveClassName(actFullName);

                                // Null when the activity is absent from packageInfo; its filters
                                // are then parsed but not stored, though it can still become the
                                // launcher activity.
                                ActivityRecord record = plugin.getActivityRecord(actFullName);

                                final int activityDepth = parser.getDepth();
                                while (true) {
                                    // 读取失败时结束当前activity的解析
                                    type = parser.next();
                                    if (type == XmlPullParser.END_DOCUMENT
                                            || (type == XmlPullParser.END_TAG && parser
                                                    .getDepth() <= activityDepth)) {
                                        break;
                                    }

                                    if (type == XmlPullParser.END_TAG
                                            || type == XmlPullParser.TEXT) {
                                        continue;
                                    }

                                    try {
                                        String activityTag = parser.getName();

                                        if (activityTag.equals("intent-filter")) {

                                            IntentFilter filter = new IntentFilter();

                                            // parser doubles as the AttributeSet, so attribute
                                            // reads in parseIntentFilter return those of the
                                            // element the parser currently sits on.
                                            parseIntentFilter(parser, parser, filter);

                                            if (record != null) {
                                                record.intentFilters.add(filter);
                                            }

                                            // Both must be in the same filter: a filter with only
                                            // MAIN, or MAIN and LAUNCHER split over two filters,
                                            // does not count.
                                            if (filter.hasAction("android.intent.action.MAIN")
                                                    && filter.hasCategory("android.intent.category.LAUNCHER")) {
                                                launcherActivityName = actFullName;
                                            }
                                        } else if (activityTag.equals("meta-data")) {

                                            // 跳过meta-data
                                            XmlUtils.skipSubtree(parser);
                                        } else {
                                            Logger.warn("xxx",
                                                    "Unknown element under <service>: " + activityTag);
                                            XmlUtils.skipSubtree(parser);
                                        }
                                    } catch (Exception e) {
                                        // A failure inside one activity child is logged and the
                                        // loop continues with the next event of that activity.
                                        Logger.warn("", Utils.stackTraceToString(e));
                                    }
                                }

                            } else if (appTag.equals("service")) {
                                // parser is passed twice, as the pull parser and as the
                                // AttributeSet for the service tag's own attributes.
                                parseServiceElement(parser, parser);

                            } else if (appTag.equals("receiver")) {
                                parseReceiverElement(parser, parser);
                            }

                        } catch (Exception e) {
                            Logger.warn("", Utils.stackTraceToString(e));
                        }

                    }

                }
            }
        } catch (Exception e) {
            // Reached when the manifest cannot be opened or a read fails outside the per-child
            // catches; records filled before the failure stay filled.
            Logger.warn("", Utils.stackTraceToString(e));
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * 将相对类名补全为以插件包名开头的完整类名
     * 
     * @param name
     * @return
     */
    private String resolveClassName(String name) {

        // Prefixes plugin.packageName when the name starts with a dot or has no dot at all, e.g.
        // with package com.a: .Main gives com.a.Main, Main gives com.a.Main, while com.b.Main is
        // kept. A null name throws NullPointerException.
        if (name.startsWith(".") || !name.contains(".")) {

            if (!name.startsWith(".")) {
                name = "." + name;
            }
            name = plugin.packageName + name;
        }

        return name;
    }

    /**
     * Reads the service's android:name, looks up its ServiceRecord, then collects intent filters
     * until the service's closing tag; as with activities, a service missing from packageInfo has
     * its filters parsed but dropped.
     */
    private void parseServiceElement(XmlPullParser parser, AttributeSet attrs)
            throws IOException, XmlPullParserException {

        String serviceName = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "name");
        serviceName = resolveClassName(serviceName);

        ServiceRecord record = plugin.getServiceRecord(serviceName);

        final int serviceDepth = parser.getDepth();
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT
                    || (type == XmlPullParser.END_TAG && parser
                            .getDepth() <= serviceDepth)) {
                break;
            }

            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }

            try {
                String serviceTag = parser.getName();

                if (serviceTag.equals("intent-filter")) {

                    IntentFilter filter = new IntentFilter();

                    // The filter is added only after parseIntentFilter returns, so a filter that
                    // throws midway is discarded rather than stored half-filled.
                    parseIntentFilter(parser, attrs, filter);

                    if (record != null) {
                        record.intentFilters.add(filter);
                    }

                } else if (serviceTag.equals("meta-data")) {

                    // 跳过meta-data
                    XmlUtils.skipSubtree(parser);
                } else {
                    Logger.warn("xxx",
                            "Unknown element under <service>: " + serviceTag);
                    XmlUtils.skipSubtree(parser);
                }
            } catch (Exception e) {
                Logger.warn("", Utils.stackTraceToString(e));
            }
        }
    }

    /**
     * Fills filter with the action and category names met before the intent-filter's closing tag;
     * data elements and unknown tags add nothing. An action or category without android:name
     * throws XmlPullParserException, leaving the parser inside the filter for the caller's catch.
     */
    private static void parseIntentFilter(XmlPullParser parser, AttributeSet attrs, IntentFilter filter)
            throws IOException, XmlPullParserException {

        // Depth of the intent-filter start tag; the loop ends at its matching END_TAG or at the
        // end of the document.
        int outerDepth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }

            String nodeName = parser.getName();
            if (nodeName.equals("action")) {
                String value = attrs.getAttributeValue(
                        "http://schemas.android.com/apk/res/android", "name");
                if (value == null || value == "") {
                    Logger.warn("xxx",
                            "No value supplied for <android:name>");
                    throw new XmlPullParserException(
                            "No value supplied for <android:name>");
                }
                XmlUtils.skipSubtree(parser);
                filter.addAction(value);

            } else if (nodeName.equals("category")) {
                String value = attrs.getAttributeValue(
                        "http://schemas.android.com/apk/res/android", "name");
                if (value == null || value == "") {
                    Logger.warn("xxx",
                            "No value supplied for <android:name>");
                    throw new XmlPullParserException(
                            "No value supplied for <android:name>");
                }
                XmlUtils.skipSubtree(parser);
                filter.addCategory(value);

            } else if (nodeName.equals("data")) {

            } else {
                Logger.warn("xxx",
                        "Unknown element under <intent-filter>: " + nodeName);
                XmlUtils.skipSubtree(parser);
            }
        }
    }

    /**
     * Unlike activities and services, receivers get a record created here when absent, keyed by
     * the resolved class name; a receiver name seen twice reuses its record, so filters from both
     * elements pile up in one list.
     */
    private void parseReceiverElement(XmlPullParser parser, AttributeSet attrs)
            throws IOException, XmlPullParserException {

        String receiverName = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "name");
        receiverName = resolveClassName(receiverName);

        // 取出或创建该receiver的记录
        ReceiverRecord record;
        if (TextUtils.isEmpty(receiverName)) {
            record = null;
        } else {
            Logger.info("xxxReceiver", "getApkReceiverInfo " + receiverName);
            // The field is public; a null map is replaced with an empty one before use.
            if (plugin.receiverRecords == null) {
                plugin.receiverRecords = new HashMap<String, ReceiverRecord>();
            }
            if (plugin.receiverRecords.containsKey(receiverName)) {
                record = (ReceiverRecord) plugin.receiverRecords.get(receiverName);
            } else {
                record = new ReceiverRecord();
                plugin.receiverRecords.put(receiverName, record);
            }
        }

        final int receiverDepth = parser.getDepth();
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT
                    || (type == XmlPullParser.END_TAG && parser
                            .getDepth() <= receiverDepth)) {
                break;
            }

            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }

            try {
                String receiverTag = parser.getName();

                if (receiverTag.equals("intent-filter")) {

                    IntentFilter filter = new IntentFilter();

                    parseIntentFilter(parser, attrs, filter);

                    if (record != null) {
                        record.intentFilters.add(filter);
                    }

                } else if (receiverTag.equals("meta-data")) {

                    // 跳过meta-data
                    XmlUtils.skipSubtree(parser);
                } else {
                    Logger.warn("xxx",
                            "Unknown element under <service>: " + receiverTag);
                    XmlUtils.skipSubtree(parser);
                }
            } catch (Exception e) {
                Logger.warn("", Utils.stackTraceToString(e));
            }
        }
    }

}
