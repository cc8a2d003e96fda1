/*
 * Makes one plugin package, described by a PluginApk, look installed by wrapping a real
 * PackageManager and answering a few queries from the PluginApk instead. Calls that name the
 * plugin's package get its prepared PackageInfo, its activity records or its metaData, and
 * permission and installer checks are asked of the host package instead. The installed-package and
 * installed-application lists get the plugin's entry appended to the delegate's result. Everything
 * else, including the per-user, intent-resolution and versioned variants, goes to delegate
 * unchanged. Both references are set once in the constructor and read on every call, so the
 * wrapper sees room's fields as they are at call time.
 */
package com.baidu.avatar.room.packagemanager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.baidu.android.teleplus.debug.LogEx;
import com.baidu.avatar.room.ActivityRecord;
import com.baidu.avatar.room.PluginApk;

import java.util.List;

/**
 * The class and every method in it are final, so no subclass can change which calls are answered
 * from room and which go to delegate.
 */
public final class PackageManagerWrapper extends PackageManager {
    /**
     * The source of every substituted answer. Its packageName, hostPackageName, packageInfo and
     * metaData fields and its getActivityRecord lookup are read again on each call and never
     * cached here, so updates made to room after construction take effect on the next call.
     */
    private PluginApk room;
    /**
     * The PackageManager that receives every call this class does not answer itself, and also the
     * renamed queries. Nearly every method can reach it, so it must be non-null for the wrapper to
     * work at all.
     */
    private PackageManager delegate;

    /**
     * Stores both references as given, with no null checks. A null room only fails once a method
     * reads one of its fields, and a null delegate fails on the first forwarded call.
     */
    public PackageManagerWrapper(PluginApk room, PackageManager delegate) {
        this.room = room;
        this.delegate = delegate;
    }

    /**
     * With room.packageName "p" and room.hostPackageName "h", a query for "p" or "h" returns
     * room.packageInfo, and a query for any other name, such as "q", returns
     * delegate.getPackageInfo("q", flags) along with any NameNotFoundException that it throws.
     */
    @Override
    public final PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        LogEx.enter();
        // A null or empty name skips the room comparison and goes straight to delegate. Unlike
        // getApplicationInfo, a null name therefore does not throw here; delegate decides what a
        // null name does.
        if (!TextUtils.isEmpty(packageName)) {
            // This concatenation reads room.packageName, so room must be non-null once a non-empty
            // name arrives, even when that name belongs to neither package.
            LogEx.i("xxx", "packagename 1 " + packageName + " roomPackageName: " + room.packageName + " sdkPackage: com.baidu.avatar");
            // A name equal to either room.packageName or room.hostPackageName returns room.packageInfo
            // without consulting delegate. flags are ignored on this path, so the result is the
            // same object whatever the caller asks for. Any changes a caller makes to it show up
            // in later calls.
            if (packageName.equals(room.packageName) || packageName.equals(room.hostPackageName)) {
                // room.packageInfo must be non-null on this path, because toString is called on it
                // for the log before it is returned.
                LogEx.i("xxx", "packageinfo 2" + room.packageInfo.toString());
                return room.packageInfo;
            }
        }

        // Reached for empty names and for every name other than the two room names, with the
        // caller's flags passed through untouched.
        return delegate.getPackageInfo(packageName, flags);
    }

    @Override
    public final String[] currentToCanonicalPackageNames(String[] names) {
        return delegate.currentToCanonicalPackageNames(names);
    }

    @Override
    public final String[] canonicalToCurrentPackageNames(String[] names) {
        return delegate.canonicalToCurrentPackageNames(names);
    }

    @Override
    public final Intent getLaunchIntentForPackage(String packageName) {
        return delegate.getLaunchIntentForPackage(packageName);
    }

    @Override
    public final int[] getPackageGids(String packageName) throws NameNotFoundException {
        return delegate.getPackageGids(packageName);
    }

    @Override
    public final PermissionInfo getPermissionInfo(String name, int flags) throws NameNotFoundException {
        return delegate.getPermissionInfo(name, flags);
    }

    @Override
    public final List queryPermissionsByGroup(String group, int flags) throws NameNotFoundException {
        return delegate.queryPermissionsByGroup(group, flags);
    }

    @Override
    public final PermissionGroupInfo getPermissionGroupInfo(String name, int flags)
            throws NameNotFoundException {
        return delegate.getPermissionGroupInfo(name, flags);
    }

    @Override
    public final List getAllPermissionGroups(int flags) {
        return delegate.getAllPermissionGroups(flags);
    }

    /**
     * Unlike getPackageInfo, this does not return a prepared object from room. Delegate always
     * builds the ApplicationInfo, and only metaData is taken from room afterwards, so other fields
     * such as paths and flags describe whatever delegate reports for the host name.
     */
    @Override
    public final ApplicationInfo getApplicationInfo(String packageName, int flags)
            throws NameNotFoundException {
        LogEx.d("xxx", "getApplicationInfo:" + packageName);
        // room.packageName is swapped for room.hostPackageName before delegate sees it, so delegate is
        // only ever asked about the latter name. equals is called on packageName itself, so a null
        // name throws here instead of reaching delegate.
        if (packageName.equals(room.packageName)) {
            // After this reassignment the later metaData test sees hostPackageName. A caller
            // asking about the plugin name and a caller asking about the host name therefore take
            // the same path through the rest of the method.
            packageName = room.hostPackageName;
        }

        // A NameNotFoundException from delegate propagates unchanged, and the metaData override
        // below is then skipped. Changing info.metaData changes the object delegate returned, so
        // if delegate hands out a shared instance, other holders of it also see room.metaData.
        ApplicationInfo info = delegate.getApplicationInfo(packageName, flags);
        // metaData is overwritten with room.metaData only for the room's own package, under
        // either name. The rest of the returned object comes from delegate.
        if (packageName.equals(room.hostPackageName)) {
            info.metaData = room.metaData;
        }
        return info;
    }

    /**
     * Only the class name of the ComponentName is used for the room lookup, and its package part
     * is ignored. A record found in room is returned whatever package the caller named and
     * whatever flags it passed. A null className, or a class room has no record for, goes to
     * delegate.
     */
    @Override
    public final ActivityInfo getActivityInfo(ComponentName className, int flags)
            throws NameNotFoundException {

        if (className != null) {
            String activityClassName = className.getClassName();
            ActivityRecord record = room.getActivityRecord(activityClassName);
            if (record != null) {
                // Returns the ActivityInfo held by the record itself rather than a copy, so
                // changes a caller makes to it are visible to every later lookup of the same
                // class.
                return record.activityInfo;
            }
        }
        // Reached with the original className, which may be null, and the caller's flags.
        return delegate.getActivityInfo(className, flags);
    }

    /**
     * Receivers, services and providers are never looked up in room. Only activities get the
     * record lookup above, so these three always report what delegate knows.
     */
    @Override
    public final ActivityInfo getReceiverInfo(ComponentName className, int flags)
            throws NameNotFoundException {
        return delegate.getReceiverInfo(className, flags);
    }

    @Override
    public final ServiceInfo getServiceInfo(ComponentName className, int flags)
            throws NameNotFoundException {
        return delegate.getServiceInfo(className, flags);
    }

    @Override
    public final ProviderInfo getProviderInfo(ComponentName className, int flags)
            throws NameNotFoundException {
        return delegate.getProviderInfo(className, flags);
    }

    /**
     * Appends room.packageInfo to the list from delegate on every call, whatever the flags. No
     * check is made for an entry with the same package name, and the appended element is added
     * even if room.packageInfo is null.
     */
    @Override
    public final List getInstalledPackages(int flags) {
        LogEx.enter();
        List<PackageInfo> list = delegate.getInstalledPackages(flags);
        // Adds to the list object delegate returned rather than to a copy. If delegate returned an
        // unmodifiable list, this add throws UnsupportedOperationException instead of returning a
        // result.
        list.add(room.packageInfo);
        return list;
    }

    @Override
    public final List getPackagesHoldingPermissions(String[] perms, int flags) {
        LogEx.enter();
        return delegate.getPackagesHoldingPermissions(perms, flags);
    }

    /**
     * Permission checks for the plugin are answered as if asked about the host. For example,
     * checkPermission(perm, "p") with room names "p" and "h" returns
     * delegate.checkPermission(perm, "h"). equals is called on room.packageName, so a null pkgName
     * compares false and reaches delegate unchanged rather than throwing.
     */
    @Override
    public final int checkPermission(String permName, String pkgName) {
        if (room.packageName.equals(pkgName)) {
            pkgName = room.hostPackageName;
        }
        return delegate.checkPermission(permName, pkgName);
    }

    @Override
    public final boolean addPermission(PermissionInfo info) {
        return delegate.addPermission(info);
    }

    @Override
    public final boolean addPermissionAsync(PermissionInfo info) {
        return delegate.addPermissionAsync(info);
    }

    @Override
    public final void removePermission(String name) {
        delegate.removePermission(name);
    }

    /**
     * Neither package name is translated here, unlike checkPermission. A comparison that names
     * room.packageName is passed to delegate with that name as it is.
     */
    @Override
    public final int checkSignatures(String pkg1, String pkg2) {
        LogEx.enter();
        return delegate.checkSignatures(pkg1, pkg2);
    }

    @Override
    public final int checkSignatures(int uid1, int uid2) {
        LogEx.enter();
        return delegate.checkSignatures(uid1, uid2);
    }

    @Override
    public final String[] getPackagesForUid(int uid) {
        return delegate.getPackagesForUid(uid);
    }

    @Override
    public final String getNameForUid(int uid) {
        return delegate.getNameForUid(uid);
    }

    /**
     * room.packageInfo.applicationInfo is read before delegate is called, so a null
     * room.packageInfo throws here before any forwarded work happens. As in getInstalledPackages,
     * the entry is appended without a duplicate check and regardless of flags.
     */
    @Override
    public final List getInstalledApplications(int flags) {
        LogEx.enter();
        ApplicationInfo info = room.packageInfo.applicationInfo;
        List<ApplicationInfo> list = delegate.getInstalledApplications(flags);
        // Like getInstalledPackages, this changes delegate's own list and depends on that list
        // accepting add.
        list.add(info);
        return list;
    }

    @Override
    public final String[] getSystemSharedLibraryNames() {
        return delegate.getSystemSharedLibraryNames();
    }

    @Override
    public final FeatureInfo[] getSystemAvailableFeatures() {
        return delegate.getSystemAvailableFeatures();
    }

    @Override
    public final boolean hasSystemFeature(String name) {
        return delegate.hasSystemFeature(name);
    }

    @Override
    public final ResolveInfo resolveActivity(Intent intent, int flags) {
        return delegate.resolveActivity(intent, flags);
    }

    @Override
    public final List queryIntentActivities(Intent intent, int flags) {
        return delegate.queryIntentActivities(intent, flags);
    }

    @Override
    public final List queryIntentActivityOptions(ComponentName caller, Intent[] specifics,
                                           Intent intent, int flags) {
        return delegate.queryIntentActivityOptions(caller, specifics, intent, flags);
    }

    @Override
    public final List queryBroadcastReceivers(Intent intent, int flags) {
        return delegate.queryBroadcastReceivers(intent, flags);
    }

    @Override
    public final ResolveInfo resolveService(Intent intent, int flags) {
        return delegate.resolveService(intent, flags);
    }

    @Override
    public final List queryIntentServices(Intent intent, int flags) {
        return delegate.queryIntentServices(intent, flags);
    }

    @Override
    public final List queryIntentContentProviders(Intent intent, int flags) {
        return delegate.queryIntentContentProviders(intent, flags);
    }

    @Override
    public final ProviderInfo resolveContentProvider(String name, int flags) {
        return delegate.resolveContentProvider(name, flags);
    }

    @Override
    public final List queryContentProviders(String processName, int uid, int flags) {
        return delegate.queryContentProviders(processName, uid, flags);
    }

    @Override
    public final InstrumentationInfo getInstrumentationInfo(ComponentName className, int flags)
            throws NameNotFoundException {
        return delegate.getInstrumentationInfo(className, flags);
    }

    @Override
    public final List queryInstrumentation(String targetPackage, int flags) {
        return delegate.queryInstrumentation(targetPackage, flags);
    }

    @Override
    public final Drawable getDrawable(String pkg, int resid, ApplicationInfo appInfo) {
        return delegate.getDrawable(pkg, resid, appInfo);
    }

    @Override
    public final Drawable getActivityIcon(ComponentName activityName) throws NameNotFoundException {
        return delegate.getActivityIcon(activityName);
    }

    @Override
    public final Drawable getActivityIcon(Intent intent) throws NameNotFoundException {
        return delegate.getActivityIcon(intent);
    }

    @Override
    public final Drawable getDefaultActivityIcon() {
        return delegate.getDefaultActivityIcon();
    }

    @Override
    public final Drawable getApplicationIcon(ApplicationInfo info) {
        return delegate.getApplicationIcon(info);
    }

    @Override
    public final Drawable getApplicationIcon(String packageName) throws NameNotFoundException {
        return delegate.getApplicationIcon(packageName);
    }

    @Override
    public final Drawable getActivityLogo(ComponentName activityName) throws NameNotFoundException {
        return delegate.getActivityLogo(activityName);
    }

    @Override
    public final Drawable getActivityLogo(Intent intent) throws NameNotFoundException {
        return delegate.getActivityLogo(intent);
    }

    @Override
    public final Drawable getApplicationLogo(ApplicationInfo info) {
        return delegate.getApplicationLogo(info);
    }

    @Override
    public final Drawable getApplicationLogo(String packageName) throws NameNotFoundException {
        return delegate.getApplicationLogo(packageName);
    }

    @Override
    public final CharSequence getText(String packageName, int resid, ApplicationInfo appInfo) {
        return delegate.getText(packageName, resid, appInfo);
    }

    @Override
    public final XmlResourceParser getXml(String packageName, int resid, ApplicationInfo appInfo) {
        return delegate.getXml(packageName, resid, appInfo);
    }

    @Override
    public final CharSequence getApplicationLabel(ApplicationInfo info) {
        return delegate.getApplicationLabel(info);
    }

    @Override
    public final Resources getResourcesForActivity(ComponentName activityName)
            throws NameNotFoundException {
        return delegate.getResourcesForActivity(activityName);
    }

    @Override
    public final Resources getResourcesForApplication(ApplicationInfo app) throws NameNotFoundException {
        return delegate.getResourcesForApplication(app);
    }

    @Override
    public final Resources getResourcesForApplication(String appPackageName) throws NameNotFoundException {
        return delegate.getResourcesForApplication(appPackageName);
    }

    @Override
    public final void verifyPendingInstall(int id, int verificationCode) {
        delegate.verifyPendingInstall(id, verificationCode);
    }

    @Override
    public final void extendVerificationTimeout(int id, int verificationCodeAtTimeout, long millisecondsToDelay) {
        delegate.extendVerificationTimeout(id, verificationCodeAtTimeout, millisecondsToDelay);
    }

    @Override
    public final void setInstallerPackageName(String targetPackage, String installerPackageName) {
        delegate.setInstallerPackageName(targetPackage, installerPackageName);
    }

    /**
     * With room names "p" and "h", getInstallerPackageName("p") returns
     * delegate.getInstallerPackageName("h"), and any other non-null name is passed through
     * unchanged.
     */
    @Override
    public final String getInstallerPackageName(String packageName) {
        // Both branches end in the same delegate call, and only the name differs: room.packageName
        // becomes room.hostPackageName. A null packageName throws here.
        if (packageName.equals(room.packageName)) {
            packageName = room.hostPackageName;
            return delegate.getInstallerPackageName(packageName);
        } else {
            return delegate.getInstallerPackageName(packageName);
        }
    }

    @Override
    @Deprecated
    public final void addPackageToPreferred(String packageName) {
        // The deprecated preferred-package and preferred-activity calls reach delegate with their
        // arguments as given.
        delegate.addPackageToPreferred(packageName);
    }

    @Override
    @Deprecated
    public final void removePackageFromPreferred(String packageName) {
        delegate.removePackageFromPreferred(packageName);
    }

    @Override
    public final List getPreferredPackages(int flags) {
        LogEx.enter();
        return delegate.getPreferredPackages(flags);
    }

    @Override
    @Deprecated
    public final void addPreferredActivity(IntentFilter filter, int match, ComponentName[] set,
                                     ComponentName activity) {
        delegate.addPreferredActivity(filter, match, set, activity);
    }

    @Override
    public final void clearPackagePreferredActivities(String packageName) {
        delegate.clearPackagePreferredActivities(packageName);
    }

    @Override
    public final int getPreferredActivities(List outFilters, List outActivities, String packageName) {
        return delegate.getPreferredActivities(outFilters, outActivities, packageName);
    }

    @Override
    public final void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
        delegate.setComponentEnabledSetting(componentName, newState, flags);
    }

    @Override
    public final int getComponentEnabledSetting(ComponentName componentName) {
        return delegate.getComponentEnabledSetting(componentName);
    }

    @Override
    public final void setApplicationEnabledSetting(String packageName, int newState, int flags) {
        delegate.setApplicationEnabledSetting(packageName, newState, flags);
    }

    @Override
    public final int getApplicationEnabledSetting(String packageName) {
        return delegate.getApplicationEnabledSetting(packageName);
    }

    @Override
    public final boolean isSafeMode() {
        return delegate.isSafeMode();
    }

    // The rest of the SDK 35 PackageManager, handed to delegate as it is.
    @Override public final android.content.pm.PackageInfo getPackageInfo(android.content.pm.VersionedPackage versionedPackage, int flags) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getPackageInfo(versionedPackage, flags); }
    /**
     * The per-user and VersionedPackage forms of getPackageInfo do not return room.packageInfo. A
     * query naming room.packageName through these overloads goes to delegate untranslated, unlike
     * getPackageInfo(String, int).
     */
    @Override public final android.content.pm.PackageInfo getPackageInfoAsUser(java.lang.String packageName, int flags, int userId) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getPackageInfoAsUser(packageName, flags, userId); }
    @Override public final android.content.Intent getLeanbackLaunchIntentForPackage(java.lang.String packageName) { return delegate.getLeanbackLaunchIntentForPackage(packageName); }
    @Override public final android.content.Intent getCarLaunchIntentForPackage(java.lang.String packageName) { return delegate.getCarLaunchIntentForPackage(packageName); }
    /**
     * Gid and uid lookups never translate the plugin name to the host name. Asking about
     * room.packageName therefore gets delegate's answer for that exact name, including a
     * NameNotFoundException if delegate has none.
     */
    @Override public final int[] getPackageGids(java.lang.String packageName, int flags) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getPackageGids(packageName, flags); }
    @Override public final int getPackageUid(java.lang.String packageName, int flags) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getPackageUid(packageName, flags); }
    @Override public final int getPackageUidAsUser(java.lang.String packageName, int flags, int userId) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getPackageUidAsUser(packageName, flags, userId); }
    @Override public final int getPackageUidAsUser(java.lang.String packageName, int userId) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getPackageUidAsUser(packageName, userId); }
    @Override public final boolean arePermissionsIndividuallyControlled() { return delegate.arePermissionsIndividuallyControlled(); }
    @Override public final boolean isWirelessConsentModeEnabled() { return delegate.isWirelessConsentModeEnabled(); }
    /**
     * Unlike getApplicationInfo, the per-user form neither renames the package nor overwrites
     * metaData with room.metaData.
     */
    @Override public final android.content.pm.ApplicationInfo getApplicationInfoAsUser(java.lang.String packageName, int flags, int userId) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getApplicationInfoAsUser(packageName, flags, userId); }
    /**
     * The per-user installed-package list is returned as delegate builds it, with no room entry
     * appended.
     */
    @Override public final java.util.List<android.content.pm.PackageInfo> getInstalledPackagesAsUser(int flags, int userId) { return delegate.getInstalledPackagesAsUser(flags, userId); }
    /**
     * Runtime-permission queries and changes keep the caller's package name. Unlike
     * checkPermission, room.packageName is not mapped to room.hostPackageName on any of these
     * paths.
     */
    @Override public final boolean isPermissionRevokedByPolicy(java.lang.String permName, java.lang.String pkgName) { return delegate.isPermissionRevokedByPolicy(permName, pkgName); }
    @Override public final void grantRuntimePermission(java.lang.String packageName, java.lang.String permissionName, android.os.UserHandle user) { delegate.grantRuntimePermission(packageName, permissionName, user); }
    @Override public final void revokeRuntimePermission(java.lang.String packageName, java.lang.String permName, android.os.UserHandle user) { delegate.revokeRuntimePermission(packageName, permName, user); }
    @Override public final int getPermissionFlags(java.lang.String permName, java.lang.String packageName, android.os.UserHandle user) { return delegate.getPermissionFlags(permName, packageName, user); }
    @Override public final void updatePermissionFlags(java.lang.String permName, java.lang.String packageName, int flagMask, int flagValues, android.os.UserHandle user) { delegate.updatePermissionFlags(permName, packageName, flagMask, flagValues, user); }
    @Override public final boolean shouldShowRequestPermissionRationale(java.lang.String permName) { return delegate.shouldShowRequestPermissionRationale(permName); }
    /**
     * Name-for-uid and shared-user lookups come from delegate only.
     */
    @Override public final java.lang.String[] getNamesForUids(int[] uids) { return delegate.getNamesForUids(uids); }
    @Override public final int getUidForSharedUser(java.lang.String sharedUserName) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getUidForSharedUser(sharedUserName); }
    /**
     * The per-user application list is returned without the room entry that
     * getInstalledApplications appends.
     */
    @Override public final java.util.List<android.content.pm.ApplicationInfo> getInstalledApplicationsAsUser(int flags, int userId) { return delegate.getInstalledApplicationsAsUser(flags, userId); }
    /**
     * Instant-app queries and cookie calls are answered by delegate for the calling process as
     * delegate sees it; no room data is involved.
     */
    @Override public final java.util.List<android.content.pm.InstantAppInfo> getInstantApps() { return delegate.getInstantApps(); }
    @Override public final android.graphics.drawable.Drawable getInstantAppIcon(java.lang.String packageName) { return delegate.getInstantAppIcon(packageName); }
    @Override public final boolean isInstantApp() { return delegate.isInstantApp(); }
    @Override public final boolean isInstantApp(java.lang.String packageName) { return delegate.isInstantApp(packageName); }
    @Override public final int getInstantAppCookieMaxBytes() { return delegate.getInstantAppCookieMaxBytes(); }
    @Override public final int getInstantAppCookieMaxSize() { return delegate.getInstantAppCookieMaxSize(); }
    @Override public final byte[] getInstantAppCookie() { return delegate.getInstantAppCookie(); }
    @Override public final void clearInstantAppCookie() { delegate.clearInstantAppCookie(); }
    @Override public final void updateInstantAppCookie(byte[] cookie) { delegate.updateInstantAppCookie(cookie); }
    @Override public final boolean setInstantAppCookie(byte[] cookie) { return delegate.setInstantAppCookie(cookie); }
    /**
     * Shared-library lists and names are forwarded with the caller's flags and user id.
     */
    @Override public final java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibraries(int flags) { return delegate.getSharedLibraries(flags); }
    @Override public final java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibrariesAsUser(int flags, int userId) { return delegate.getSharedLibrariesAsUser(flags, userId); }
    @Override public final java.lang.String getServicesSystemSharedLibraryPackageName() { return delegate.getServicesSystemSharedLibraryPackageName(); }
    @Override public final java.lang.String getSharedSystemSharedLibraryPackageName() { return delegate.getSharedSystemSharedLibraryPackageName(); }
    /**
     * Changed-package tracking is answered by delegate, so changes to room's data are never
     * reported here.
     */
    @Override public final android.content.pm.ChangedPackages getChangedPackages(int sequenceNumber) { return delegate.getChangedPackages(sequenceNumber); }
    /**
     * The versioned feature check is forwarded like hasSystemFeature(String).
     */
    @Override public final boolean hasSystemFeature(java.lang.String name, int version) { return delegate.hasSystemFeature(name, version); }
    /**
     * The per-user resolution calls behave like their plain forms and add no room components to
     * their results.
     */
    @Override public final android.content.pm.ResolveInfo resolveActivityAsUser(android.content.Intent intent, int flags, int userId) { return delegate.resolveActivityAsUser(intent, flags, userId); }
    @Override public final java.util.List<android.content.pm.ResolveInfo> queryIntentActivitiesAsUser(android.content.Intent intent, int flags, int userId) { return delegate.queryIntentActivitiesAsUser(intent, flags, userId); }
    @Override public final java.util.List<android.content.pm.ResolveInfo> queryBroadcastReceiversAsUser(android.content.Intent intent, int flags, int userId) { return delegate.queryBroadcastReceiversAsUser(intent, flags, userId); }
    @Override public final android.content.pm.ResolveInfo resolveServiceAsUser(android.content.Intent intent, int flags, int userId) { return delegate.resolveServiceAsUser(intent, flags, userId); }
    @Override public final java.util.List<android.content.pm.ResolveInfo> queryIntentServicesAsUser(android.content.Intent intent, int flags, int userId) { return delegate.queryIntentServicesAsUser(intent, flags, userId); }
    @Override public final java.util.List<android.content.pm.ResolveInfo> queryIntentContentProvidersAsUser(android.content.Intent intent, int flags, int userId) { return delegate.queryIntentContentProvidersAsUser(intent, flags, userId); }
    @Override public final android.content.pm.ProviderInfo resolveContentProviderAsUser(java.lang.String name, int flags, int userId) { return delegate.resolveContentProviderAsUser(name, flags, userId); }
    /**
     * Banners and user badges are built by delegate from the arguments as given.
     */
    @Override public final android.graphics.drawable.Drawable getActivityBanner(android.content.ComponentName activityName) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getActivityBanner(activityName); }
    @Override public final android.graphics.drawable.Drawable getActivityBanner(android.content.Intent intent) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getActivityBanner(intent); }
    @Override public final android.graphics.drawable.Drawable getApplicationBanner(java.lang.String packageName) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getApplicationBanner(packageName); }
    @Override public final android.graphics.drawable.Drawable getApplicationBanner(android.content.pm.ApplicationInfo info) { return delegate.getApplicationBanner(info); }
    @Override public final android.graphics.drawable.Drawable getUserBadgedIcon(android.graphics.drawable.Drawable icon, android.os.UserHandle user) { return delegate.getUserBadgedIcon(icon, user); }
    @Override public final android.graphics.drawable.Drawable getUserBadgedDrawableForDensity(android.graphics.drawable.Drawable drawable, android.os.UserHandle user, android.graphics.Rect badgeLocation, int badgeDensity) { return delegate.getUserBadgedDrawableForDensity(drawable, user, badgeLocation, badgeDensity); }
    @Override public final android.graphics.drawable.Drawable getUserBadgeForDensity(android.os.UserHandle user, int density) { return delegate.getUserBadgeForDensity(user, density); }
    @Override public final android.graphics.drawable.Drawable getUserBadgeForDensityNoBackground(android.os.UserHandle user, int density) { return delegate.getUserBadgeForDensityNoBackground(user, density); }
    @Override public final java.lang.CharSequence getUserBadgedLabel(java.lang.CharSequence label, android.os.UserHandle user) { return delegate.getUserBadgedLabel(label, user); }
    /**
     * Per-user resource loading does not translate the plugin name.
     */
    @Override public final android.content.res.Resources getResourcesForApplicationAsUser(java.lang.String appPackageName, int userId) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getResourcesForApplicationAsUser(appPackageName, userId); }
    /**
     * Install and intent-verification calls are forwarded unchanged, and the results come only
     * from delegate.
     */
    @Override public final int installExistingPackage(java.lang.String packageName) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.installExistingPackage(packageName); }
    @Override public final int installExistingPackage(java.lang.String packageName, int installReason) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.installExistingPackage(packageName, installReason); }
    @Override public final int installExistingPackageAsUser(java.lang.String packageName, int userId) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.installExistingPackageAsUser(packageName, userId); }
    @Override public final void verifyIntentFilter(int id, int verificationCode, java.util.List<java.lang.String> failedDomains) { delegate.verifyIntentFilter(id, verificationCode, failedDomains); }
    @Override public final int getIntentVerificationStatusAsUser(java.lang.String packageName, int userId) { return delegate.getIntentVerificationStatusAsUser(packageName, userId); }
    @Override public final boolean updateIntentVerificationStatusAsUser(java.lang.String packageName, int status, int userId) { return delegate.updateIntentVerificationStatusAsUser(packageName, status, userId); }
    @Override public final java.util.List<android.content.pm.IntentFilterVerificationInfo> getIntentFilterVerifications(java.lang.String packageName) { return delegate.getIntentFilterVerifications(packageName); }
    /**
     * Filters are listed only from delegate's records, so a plugin activity's filters appear only
     * if delegate knows of them.
     */
    @Override public final java.util.List<android.content.IntentFilter> getAllIntentFilters(java.lang.String packageName) { return delegate.getAllIntentFilters(packageName); }
    /**
     * Default-browser settings are read and written through delegate.
     */
    @Override public final java.lang.String getDefaultBrowserPackageNameAsUser(int userId) { return delegate.getDefaultBrowserPackageNameAsUser(userId); }
    @Override public final boolean setDefaultBrowserPackageNameAsUser(java.lang.String packageName, int userId) { return delegate.setDefaultBrowserPackageNameAsUser(packageName, userId); }
    @Override public final void setUpdateAvailable(java.lang.String packageName, boolean updateAvailable) { delegate.setUpdateAvailable(packageName, updateAvailable); }
    /**
     * Delete, clear and free-storage requests report through the given observer. That observer is
     * handed to delegate as it is, so every callback comes from delegate.
     */
    @Override public final void deletePackage(java.lang.String packageName, android.content.pm.IPackageDeleteObserver observer, int flags) { delegate.deletePackage(packageName, observer, flags); }
    @Override public final void deletePackageAsUser(java.lang.String packageName, android.content.pm.IPackageDeleteObserver observer, int flags, int userId) { delegate.deletePackageAsUser(packageName, observer, flags, userId); }
    @Override public final void clearApplicationUserData(java.lang.String packageName, android.content.pm.IPackageDataObserver observer) { delegate.clearApplicationUserData(packageName, observer); }
    @Override public final void deleteApplicationCacheFiles(java.lang.String packageName, android.content.pm.IPackageDataObserver observer) { delegate.deleteApplicationCacheFiles(packageName, observer); }
    @Override public final void deleteApplicationCacheFilesAsUser(java.lang.String packageName, int userId, android.content.pm.IPackageDataObserver observer) { delegate.deleteApplicationCacheFilesAsUser(packageName, userId, observer); }
    @Override public final void freeStorageAndNotify(java.lang.String volumeUuid, long idealStorageSize, android.content.pm.IPackageDataObserver observer) { delegate.freeStorageAndNotify(volumeUuid, idealStorageSize, observer); }
    @Override public final void freeStorage(java.lang.String volumeUuid, long freeStorageSize, android.content.IntentSender pi) { delegate.freeStorage(volumeUuid, freeStorageSize, pi); }
    @Override public final void getPackageSizeInfoAsUser(java.lang.String packageName, int userHandle, android.content.pm.IPackageStatsObserver observer) { delegate.getPackageSizeInfoAsUser(packageName, userHandle, observer); }
    /**
     * replacePreferredActivity and getHomeActivities work on delegate's preferred-activity state;
     * getHomeActivities fills the caller's outActivities list.
     */
    @Override public final void replacePreferredActivity(android.content.IntentFilter filter, int match, android.content.ComponentName[] set, android.content.ComponentName activity) { delegate.replacePreferredActivity(filter, match, set, activity); }
    @Override public final android.content.ComponentName getHomeActivities(java.util.List<android.content.pm.ResolveInfo> outActivities) { return delegate.getHomeActivities(outActivities); }
    @Override public final void flushPackageRestrictionsAsUser(int userId) { delegate.flushPackageRestrictionsAsUser(userId); }
    /**
     * Hidden and suspended states are per user and held by delegate.
     */
    @Override public final boolean setApplicationHiddenSettingAsUser(java.lang.String packageName, boolean hidden, android.os.UserHandle user) { return delegate.setApplicationHiddenSettingAsUser(packageName, hidden, user); }
    @Override public final boolean getApplicationHiddenSettingAsUser(java.lang.String packageName, android.os.UserHandle user) { return delegate.getApplicationHiddenSettingAsUser(packageName, user); }
    /**
     * Listeners are registered with delegate itself, so removal must go through delegate as well,
     * which removeOnPermissionsChangeListener does.
     */
    @Override public final void addOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener listener) { delegate.addOnPermissionsChangeListener(listener); }
    @Override public final void removeOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener listener) { delegate.removeOnPermissionsChangeListener(listener); }
    /**
     * Key-set and signing queries are answered by delegate for the package name as given, with no
     * host mapping.
     */
    @Override public final android.content.pm.KeySet getKeySetByAlias(java.lang.String packageName, java.lang.String alias) { return delegate.getKeySetByAlias(packageName, alias); }
    @Override public final android.content.pm.KeySet getSigningKeySet(java.lang.String packageName) { return delegate.getSigningKeySet(packageName); }
    @Override public final boolean isSignedBy(java.lang.String packageName, android.content.pm.KeySet ks) { return delegate.isSignedBy(packageName, ks); }
    @Override public final boolean isSignedByExactly(java.lang.String packageName, android.content.pm.KeySet ks) { return delegate.isSignedByExactly(packageName, ks); }
    @Override public final boolean isPackageSuspendedForUser(java.lang.String packageName, int userId) { return delegate.isPackageSuspendedForUser(packageName, userId); }
    @Override public final void setApplicationCategoryHint(java.lang.String packageName, int categoryHint) { delegate.setApplicationCategoryHint(packageName, categoryHint); }
    /**
     * Move status and callbacks belong to delegate; a callback registered here is registered with
     * delegate and receives delegate's events.
     */
    @Override public final int getMoveStatus(int moveId) { return delegate.getMoveStatus(moveId); }
    @Override public final void registerMoveCallback(android.content.pm.PackageManager.MoveCallback callback, android.os.Handler handler) { delegate.registerMoveCallback(callback, handler); }
    @Override public final void unregisterMoveCallback(android.content.pm.PackageManager.MoveCallback callback) { delegate.unregisterMoveCallback(callback); }
    /**
     * Volume moves and volume queries are forwarded with the caller's ApplicationInfo or
     * VolumeInfo unchanged.
     */
    @Override public final int movePackage(java.lang.String packageName, android.os.storage.VolumeInfo vol) { return delegate.movePackage(packageName, vol); }
    @Override public final android.os.storage.VolumeInfo getPackageCurrentVolume(android.content.pm.ApplicationInfo app) { return delegate.getPackageCurrentVolume(app); }
    @Override public final java.util.List<android.os.storage.VolumeInfo> getPackageCandidateVolumes(android.content.pm.ApplicationInfo app) { return delegate.getPackageCandidateVolumes(app); }
    @Override public final int movePrimaryStorage(android.os.storage.VolumeInfo vol) { return delegate.movePrimaryStorage(vol); }
    @Override public final android.os.storage.VolumeInfo getPrimaryStorageCurrentVolume() { return delegate.getPrimaryStorageCurrentVolume(); }
    @Override public final java.util.List<android.os.storage.VolumeInfo> getPrimaryStorageCandidateVolumes() { return delegate.getPrimaryStorageCandidateVolumes(); }
    @Override public final android.content.pm.VerifierDeviceIdentity getVerifierDeviceIdentity() { return delegate.getVerifierDeviceIdentity(); }
    @Override public final boolean isUpgrade() { return delegate.isUpgrade(); }
    /**
     * Returns delegate's installer object directly, so sessions opened through it bypass this
     * wrapper entirely.
     */
    @Override public final android.content.pm.PackageInstaller getPackageInstaller() { return delegate.getPackageInstaller(); }
    /**
     * Cross-profile intent filters are added to and cleared from delegate's records.
     */
    @Override public final void addCrossProfileIntentFilter(android.content.IntentFilter filter, int sourceUserId, int targetUserId, int flags) { delegate.addCrossProfileIntentFilter(filter, sourceUserId, targetUserId, flags); }
    @Override public final void clearCrossProfileIntentFilters(int sourceUserId) { delegate.clearCrossProfileIntentFilters(sourceUserId); }
    /**
     * Item icons are loaded by delegate from the PackageItemInfo and ApplicationInfo exactly as
     * passed.
     */
    @Override public final android.graphics.drawable.Drawable loadItemIcon(android.content.pm.PackageItemInfo itemInfo, android.content.pm.ApplicationInfo appInfo) { return delegate.loadItemIcon(itemInfo, appInfo); }
    @Override public final android.graphics.drawable.Drawable loadUnbadgedItemIcon(android.content.pm.PackageItemInfo itemInfo, android.content.pm.ApplicationInfo appInfo) { return delegate.loadUnbadgedItemIcon(itemInfo, appInfo); }
    /**
     * Availability and install-reason queries keep the caller's package name; a query for
     * room.packageName is not redirected to the host.
     */
    @Override public final boolean isPackageAvailable(java.lang.String packageName) { return delegate.isPackageAvailable(packageName); }
    @Override public final int getInstallReason(java.lang.String packageName, android.os.UserHandle user) { return delegate.getInstallReason(packageName, user); }
    /**
     * Install permission and instant-app components are device-level answers taken from delegate.
     */
    @Override public final boolean canRequestPackageInstalls() { return delegate.canRequestPackageInstalls(); }
    @Override public final android.content.ComponentName getInstantAppResolverSettingsComponent() { return delegate.getInstantAppResolverSettingsComponent(); }
    @Override public final android.content.ComponentName getInstantAppInstallerComponent() { return delegate.getInstantAppInstallerComponent(); }
    @Override public final java.lang.String getInstantAppAndroidId(java.lang.String packageName, android.os.UserHandle user) { return delegate.getInstantAppAndroidId(packageName, user); }
    /**
     * Dex registration and its callback are handled entirely by delegate.
     */
    @Override public final void registerDexModule(java.lang.String dexModule, android.content.pm.PackageManager.DexModuleRegisterCallback callback) { delegate.registerDexModule(dexModule, callback); }
}
