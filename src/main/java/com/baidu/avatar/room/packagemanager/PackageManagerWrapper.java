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
 * PackageManager that answers from the PluginApk in room where room has its own data, and
 * otherwise hands the call to delegate. Every override is final, so no subclass can change how a
 * call is routed.
 */
public final class PackageManagerWrapper extends PackageManager {
    private PluginApk room;
    private PackageManager delegate;

    /**
     * Neither argument is checked here. Every method needs delegate, and the redirecting methods
     * also dereference room, so both must be non-null before the first call.
     */
    public PackageManagerWrapper(PluginApk room, PackageManager delegate) {
        this.room = room;
        this.delegate = delegate;
    }

    @Override
    public final PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        LogEx.enter();
        // A null or empty name skips the room check and goes straight to delegate, so the
        // NameNotFoundException behaviour for it is delegate's.
        if (!TextUtils.isEmpty(packageName)) {
            LogEx.i("xxx", "packagename 1 " + packageName + " roomPackageName: " + room.packageName + " sdkPackage: com.baidu.avatar");
            // A name equal to either room.packageName or room.hostPackageName returns room.packageInfo
            // without consulting delegate. flags are ignored on this path, so the result is the
            // same object whatever the caller asks for. Any changes a caller makes to it show up
            // in later calls.
            if (packageName.equals(room.packageName) || packageName.equals(room.hostPackageName)) {
                LogEx.i("xxx", "packageinfo 2" + room.packageInfo.toString());
                return room.packageInfo;
            }
        }

        return delegate.getPackageInfo(packageName, flags);
    }

    /**
     * From here on, methods without a comment forward their arguments to delegate unchanged. Their
     * results and exceptions are delegate's own.
     */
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

    @Override
    public final ApplicationInfo getApplicationInfo(String packageName, int flags)
            throws NameNotFoundException {
        LogEx.d("xxx", "getApplicationInfo:" + packageName);
        // room.packageName is swapped for room.hostPackageName before delegate sees it, so delegate is
        // only ever asked about the latter name. equals is called on packageName itself, so a null
        // name throws here instead of reaching delegate.
        if (packageName.equals(room.packageName)) {
            packageName = room.hostPackageName;
        }

        ApplicationInfo info = delegate.getApplicationInfo(packageName, flags);
        // metaData is overwritten with room.metaData only for the room's own package, under
        // either name. The rest of the returned object comes from delegate.
        if (packageName.equals(room.hostPackageName)) {
            info.metaData = room.metaData;
        }
        return info;
    }

    @Override
    public final ActivityInfo getActivityInfo(ComponentName className, int flags)
            throws NameNotFoundException {

        // Only the class name is used to find the record, and the package in the ComponentName
        // plays no part. A null component, or a class that room has no ActivityRecord for, falls
        // through to delegate with the original flags.
        if (className != null) {
            String className2 = className.getClassName();
            ActivityRecord record = room.getActivityRecord(className2);
            if (record != null) {
                return record.activityInfo;
            }
        }
        return delegate.getActivityInfo(className, flags);
    }

    /**
     * Only activities have a room lookup; receiver, service and provider info always come from
     * delegate.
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

    @Override
    public final List getInstalledPackages(int flags) {
        // LogEx.enter marks the methods whose calls are traced. The call has no effect on the
        // value returned.
        LogEx.enter();
        // The room's PackageInfo is appended to the list delegate returned, not to a copy. Nothing
        // removes an existing entry for the same package, so if delegate already lists it, it
        // appears twice.
        List<PackageInfo> list = delegate.getInstalledPackages(flags);
        list.add(room.packageInfo);
        return list;
    }

    @Override
    public final List getPackagesHoldingPermissions(String[] perms, int flags) {
        LogEx.enter();
        return delegate.getPackagesHoldingPermissions(perms, flags);
    }

    @Override
    public final int checkPermission(String permName, String pkgName) {
        // The comparison is made on room.packageName, so a null pkgName is passed through to
        // delegate without throwing. This differs from getApplicationInfo and
        // getInstallerPackageName, which call equals on the argument.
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

    @Override
    public final List getInstalledApplications(int flags) {
        LogEx.enter();
        // Same rule as getInstalledPackages: the room's entry is appended to delegate's list
        // without checking for duplicates.
        ApplicationInfo info = room.packageInfo.applicationInfo;
        List<ApplicationInfo> list = delegate.getInstalledApplications(flags);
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
    @Override public final android.content.pm.PackageInfo getPackageInfo(android.content.pm.VersionedPackage a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getPackageInfo(a0, a1); }
    @Override public final android.content.pm.PackageInfo getPackageInfoAsUser(java.lang.String a0, int a1, int a2) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getPackageInfoAsUser(a0, a1, a2); }
    @Override public final android.content.Intent getLeanbackLaunchIntentForPackage(java.lang.String a0) { return delegate.getLeanbackLaunchIntentForPackage(a0); }
    @Override public final android.content.Intent getCarLaunchIntentForPackage(java.lang.String a0) { return delegate.getCarLaunchIntentForPackage(a0); }
    @Override public final int[] getPackageGids(java.lang.String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getPackageGids(a0, a1); }
    @Override public final int getPackageUid(java.lang.String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getPackageUid(a0, a1); }
    @Override public final int getPackageUidAsUser(java.lang.String a0, int a1, int a2) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getPackageUidAsUser(a0, a1, a2); }
    @Override public final int getPackageUidAsUser(java.lang.String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getPackageUidAsUser(a0, a1); }
    @Override public final boolean arePermissionsIndividuallyControlled() { return delegate.arePermissionsIndividuallyControlled(); }
    @Override public final boolean isWirelessConsentModeEnabled() { return delegate.isWirelessConsentModeEnabled(); }
    @Override public final android.content.pm.ApplicationInfo getApplicationInfoAsUser(java.lang.String a0, int a1, int a2) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getApplicationInfoAsUser(a0, a1, a2); }
    @Override public final java.util.List<android.content.pm.PackageInfo> getInstalledPackagesAsUser(int a0, int a1) { return delegate.getInstalledPackagesAsUser(a0, a1); }
    @Override public final boolean isPermissionRevokedByPolicy(java.lang.String a0, java.lang.String a1) { return delegate.isPermissionRevokedByPolicy(a0, a1); }
    @Override public final void grantRuntimePermission(java.lang.String a0, java.lang.String a1, android.os.UserHandle a2) { delegate.grantRuntimePermission(a0, a1, a2); }
    @Override public final void revokeRuntimePermission(java.lang.String a0, java.lang.String a1, android.os.UserHandle a2) { delegate.revokeRuntimePermission(a0, a1, a2); }
    @Override public final int getPermissionFlags(java.lang.String a0, java.lang.String a1, android.os.UserHandle a2) { return delegate.getPermissionFlags(a0, a1, a2); }
    @Override public final void updatePermissionFlags(java.lang.String a0, java.lang.String a1, int a2, int a3, android.os.UserHandle a4) { delegate.updatePermissionFlags(a0, a1, a2, a3, a4); }
    @Override public final boolean shouldShowRequestPermissionRationale(java.lang.String a0) { return delegate.shouldShowRequestPermissionRationale(a0); }
    @Override public final java.lang.String[] getNamesForUids(int[] a0) { return delegate.getNamesForUids(a0); }
    @Override public final int getUidForSharedUser(java.lang.String a0) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getUidForSharedUser(a0); }
    @Override public final java.util.List<android.content.pm.ApplicationInfo> getInstalledApplicationsAsUser(int a0, int a1) { return delegate.getInstalledApplicationsAsUser(a0, a1); }
    @Override public final java.util.List<android.content.pm.InstantAppInfo> getInstantApps() { return delegate.getInstantApps(); }
    @Override public final android.graphics.drawable.Drawable getInstantAppIcon(java.lang.String a0) { return delegate.getInstantAppIcon(a0); }
    @Override public final boolean isInstantApp() { return delegate.isInstantApp(); }
    @Override public final boolean isInstantApp(java.lang.String a0) { return delegate.isInstantApp(a0); }
    @Override public final int getInstantAppCookieMaxBytes() { return delegate.getInstantAppCookieMaxBytes(); }
    @Override public final int getInstantAppCookieMaxSize() { return delegate.getInstantAppCookieMaxSize(); }
    @Override public final byte[] getInstantAppCookie() { return delegate.getInstantAppCookie(); }
    @Override public final void clearInstantAppCookie() { delegate.clearInstantAppCookie(); }
    @Override public final void updateInstantAppCookie(byte[] a0) { delegate.updateInstantAppCookie(a0); }
    @Override public final boolean setInstantAppCookie(byte[] a0) { return delegate.setInstantAppCookie(a0); }
    @Override public final java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibraries(int a0) { return delegate.getSharedLibraries(a0); }
    @Override public final java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibrariesAsUser(int a0, int a1) { return delegate.getSharedLibrariesAsUser(a0, a1); }
    @Override public final java.lang.String getServicesSystemSharedLibraryPackageName() { return delegate.getServicesSystemSharedLibraryPackageName(); }
    @Override public final java.lang.String getSharedSystemSharedLibraryPackageName() { return delegate.getSharedSystemSharedLibraryPackageName(); }
    @Override public final android.content.pm.ChangedPackages getChangedPackages(int a0) { return delegate.getChangedPackages(a0); }
    @Override public final boolean hasSystemFeature(java.lang.String a0, int a1) { return delegate.hasSystemFeature(a0, a1); }
    @Override public final android.content.pm.ResolveInfo resolveActivityAsUser(android.content.Intent a0, int a1, int a2) { return delegate.resolveActivityAsUser(a0, a1, a2); }
    @Override public final java.util.List<android.content.pm.ResolveInfo> queryIntentActivitiesAsUser(android.content.Intent a0, int a1, int a2) { return delegate.queryIntentActivitiesAsUser(a0, a1, a2); }
    @Override public final java.util.List<android.content.pm.ResolveInfo> queryBroadcastReceiversAsUser(android.content.Intent a0, int a1, int a2) { return delegate.queryBroadcastReceiversAsUser(a0, a1, a2); }
    @Override public final android.content.pm.ResolveInfo resolveServiceAsUser(android.content.Intent a0, int a1, int a2) { return delegate.resolveServiceAsUser(a0, a1, a2); }
    @Override public final java.util.List<android.content.pm.ResolveInfo> queryIntentServicesAsUser(android.content.Intent a0, int a1, int a2) { return delegate.queryIntentServicesAsUser(a0, a1, a2); }
    @Override public final java.util.List<android.content.pm.ResolveInfo> queryIntentContentProvidersAsUser(android.content.Intent a0, int a1, int a2) { return delegate.queryIntentContentProvidersAsUser(a0, a1, a2); }
    @Override public final android.content.pm.ProviderInfo resolveContentProviderAsUser(java.lang.String a0, int a1, int a2) { return delegate.resolveContentProviderAsUser(a0, a1, a2); }
    @Override public final android.graphics.drawable.Drawable getActivityBanner(android.content.ComponentName a0) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getActivityBanner(a0); }
    @Override public final android.graphics.drawable.Drawable getActivityBanner(android.content.Intent a0) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getActivityBanner(a0); }
    @Override public final android.graphics.drawable.Drawable getApplicationBanner(java.lang.String a0) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getApplicationBanner(a0); }
    @Override public final android.graphics.drawable.Drawable getApplicationBanner(android.content.pm.ApplicationInfo a0) { return delegate.getApplicationBanner(a0); }
    @Override public final android.graphics.drawable.Drawable getUserBadgedIcon(android.graphics.drawable.Drawable a0, android.os.UserHandle a1) { return delegate.getUserBadgedIcon(a0, a1); }
    @Override public final android.graphics.drawable.Drawable getUserBadgedDrawableForDensity(android.graphics.drawable.Drawable a0, android.os.UserHandle a1, android.graphics.Rect a2, int a3) { return delegate.getUserBadgedDrawableForDensity(a0, a1, a2, a3); }
    @Override public final android.graphics.drawable.Drawable getUserBadgeForDensity(android.os.UserHandle a0, int a1) { return delegate.getUserBadgeForDensity(a0, a1); }
    @Override public final android.graphics.drawable.Drawable getUserBadgeForDensityNoBackground(android.os.UserHandle a0, int a1) { return delegate.getUserBadgeForDensityNoBackground(a0, a1); }
    @Override public final java.lang.CharSequence getUserBadgedLabel(java.lang.CharSequence a0, android.os.UserHandle a1) { return delegate.getUserBadgedLabel(a0, a1); }
    @Override public final android.content.res.Resources getResourcesForApplicationAsUser(java.lang.String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.getResourcesForApplicationAsUser(a0, a1); }
    @Override public final int installExistingPackage(java.lang.String a0) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.installExistingPackage(a0); }
    @Override public final int installExistingPackage(java.lang.String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.installExistingPackage(a0, a1); }
    @Override public final int installExistingPackageAsUser(java.lang.String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException { return delegate.installExistingPackageAsUser(a0, a1); }
    @Override public final void verifyIntentFilter(int a0, int a1, java.util.List<java.lang.String> a2) { delegate.verifyIntentFilter(a0, a1, a2); }
    @Override public final int getIntentVerificationStatusAsUser(java.lang.String a0, int a1) { return delegate.getIntentVerificationStatusAsUser(a0, a1); }
    @Override public final boolean updateIntentVerificationStatusAsUser(java.lang.String a0, int a1, int a2) { return delegate.updateIntentVerificationStatusAsUser(a0, a1, a2); }
    @Override public final java.util.List<android.content.pm.IntentFilterVerificationInfo> getIntentFilterVerifications(java.lang.String a0) { return delegate.getIntentFilterVerifications(a0); }
    @Override public final java.util.List<android.content.IntentFilter> getAllIntentFilters(java.lang.String a0) { return delegate.getAllIntentFilters(a0); }
    @Override public final java.lang.String getDefaultBrowserPackageNameAsUser(int a0) { return delegate.getDefaultBrowserPackageNameAsUser(a0); }
    @Override public final boolean setDefaultBrowserPackageNameAsUser(java.lang.String a0, int a1) { return delegate.setDefaultBrowserPackageNameAsUser(a0, a1); }
    @Override public final void setUpdateAvailable(java.lang.String a0, boolean a1) { delegate.setUpdateAvailable(a0, a1); }
    @Override public final void deletePackage(java.lang.String a0, android.content.pm.IPackageDeleteObserver a1, int a2) { delegate.deletePackage(a0, a1, a2); }
    @Override public final void deletePackageAsUser(java.lang.String a0, android.content.pm.IPackageDeleteObserver a1, int a2, int a3) { delegate.deletePackageAsUser(a0, a1, a2, a3); }
    @Override public final void clearApplicationUserData(java.lang.String a0, android.content.pm.IPackageDataObserver a1) { delegate.clearApplicationUserData(a0, a1); }
    @Override public final void deleteApplicationCacheFiles(java.lang.String a0, android.content.pm.IPackageDataObserver a1) { delegate.deleteApplicationCacheFiles(a0, a1); }
    @Override public final void deleteApplicationCacheFilesAsUser(java.lang.String a0, int a1, android.content.pm.IPackageDataObserver a2) { delegate.deleteApplicationCacheFilesAsUser(a0, a1, a2); }
    @Override public final void freeStorageAndNotify(java.lang.String a0, long a1, android.content.pm.IPackageDataObserver a2) { delegate.freeStorageAndNotify(a0, a1, a2); }
    @Override public final void freeStorage(java.lang.String a0, long a1, android.content.IntentSender a2) { delegate.freeStorage(a0, a1, a2); }
    @Override public final void getPackageSizeInfoAsUser(java.lang.String a0, int a1, android.content.pm.IPackageStatsObserver a2) { delegate.getPackageSizeInfoAsUser(a0, a1, a2); }
    @Override public final void replacePreferredActivity(android.content.IntentFilter a0, int a1, android.content.ComponentName[] a2, android.content.ComponentName a3) { delegate.replacePreferredActivity(a0, a1, a2, a3); }
    @Override public final android.content.ComponentName getHomeActivities(java.util.List<android.content.pm.ResolveInfo> a0) { return delegate.getHomeActivities(a0); }
    @Override public final void flushPackageRestrictionsAsUser(int a0) { delegate.flushPackageRestrictionsAsUser(a0); }
    @Override public final boolean setApplicationHiddenSettingAsUser(java.lang.String a0, boolean a1, android.os.UserHandle a2) { return delegate.setApplicationHiddenSettingAsUser(a0, a1, a2); }
    @Override public final boolean getApplicationHiddenSettingAsUser(java.lang.String a0, android.os.UserHandle a1) { return delegate.getApplicationHiddenSettingAsUser(a0, a1); }
    @Override public final void addOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener a0) { delegate.addOnPermissionsChangeListener(a0); }
    @Override public final void removeOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener a0) { delegate.removeOnPermissionsChangeListener(a0); }
    @Override public final android.content.pm.KeySet getKeySetByAlias(java.lang.String a0, java.lang.String a1) { return delegate.getKeySetByAlias(a0, a1); }
    @Override public final android.content.pm.KeySet getSigningKeySet(java.lang.String a0) { return delegate.getSigningKeySet(a0); }
    @Override public final boolean isSignedBy(java.lang.String a0, android.content.pm.KeySet a1) { return delegate.isSignedBy(a0, a1); }
    @Override public final boolean isSignedByExactly(java.lang.String a0, android.content.pm.KeySet a1) { return delegate.isSignedByExactly(a0, a1); }
    @Override public final boolean isPackageSuspendedForUser(java.lang.String a0, int a1) { return delegate.isPackageSuspendedForUser(a0, a1); }
    @Override public final void setApplicationCategoryHint(java.lang.String a0, int a1) { delegate.setApplicationCategoryHint(a0, a1); }
    @Override public final int getMoveStatus(int a0) { return delegate.getMoveStatus(a0); }
    @Override public final void registerMoveCallback(android.content.pm.PackageManager.MoveCallback a0, android.os.Handler a1) { delegate.registerMoveCallback(a0, a1); }
    @Override public final void unregisterMoveCallback(android.content.pm.PackageManager.MoveCallback a0) { delegate.unregisterMoveCallback(a0); }
    @Override public final int movePackage(java.lang.String a0, android.os.storage.VolumeInfo a1) { return delegate.movePackage(a0, a1); }
    @Override public final android.os.storage.VolumeInfo getPackageCurrentVolume(android.content.pm.ApplicationInfo a0) { return delegate.getPackageCurrentVolume(a0); }
    @Override public final java.util.List<android.os.storage.VolumeInfo> getPackageCandidateVolumes(android.content.pm.ApplicationInfo a0) { return delegate.getPackageCandidateVolumes(a0); }
    @Override public final int movePrimaryStorage(android.os.storage.VolumeInfo a0) { return delegate.movePrimaryStorage(a0); }
    @Override public final android.os.storage.VolumeInfo getPrimaryStorageCurrentVolume() { return delegate.getPrimaryStorageCurrentVolume(); }
    @Override public final java.util.List<android.os.storage.VolumeInfo> getPrimaryStorageCandidateVolumes() { return delegate.getPrimaryStorageCandidateVolumes(); }
    @Override public final android.content.pm.VerifierDeviceIdentity getVerifierDeviceIdentity() { return delegate.getVerifierDeviceIdentity(); }
    @Override public final boolean isUpgrade() { return delegate.isUpgrade(); }
    @Override public final android.content.pm.PackageInstaller getPackageInstaller() { return delegate.getPackageInstaller(); }
    @Override public final void addCrossProfileIntentFilter(android.content.IntentFilter a0, int a1, int a2, int a3) { delegate.addCrossProfileIntentFilter(a0, a1, a2, a3); }
    @Override public final void clearCrossProfileIntentFilters(int a0) { delegate.clearCrossProfileIntentFilters(a0); }
    @Override public final android.graphics.drawable.Drawable loadItemIcon(android.content.pm.PackageItemInfo a0, android.content.pm.ApplicationInfo a1) { return delegate.loadItemIcon(a0, a1); }
    @Override public final android.graphics.drawable.Drawable loadUnbadgedItemIcon(android.content.pm.PackageItemInfo a0, android.content.pm.ApplicationInfo a1) { return delegate.loadUnbadgedItemIcon(a0, a1); }
    @Override public final boolean isPackageAvailable(java.lang.String a0) { return delegate.isPackageAvailable(a0); }
    @Override public final int getInstallReason(java.lang.String a0, android.os.UserHandle a1) { return delegate.getInstallReason(a0, a1); }
    @Override public final boolean canRequestPackageInstalls() { return delegate.canRequestPackageInstalls(); }
    @Override public final android.content.ComponentName getInstantAppResolverSettingsComponent() { return delegate.getInstantAppResolverSettingsComponent(); }
    @Override public final android.content.ComponentName getInstantAppInstallerComponent() { return delegate.getInstantAppInstallerComponent(); }
    @Override public final java.lang.String getInstantAppAndroidId(java.lang.String a0, android.os.UserHandle a1) { return delegate.getInstantAppAndroidId(a0, a1); }
    @Override public final void registerDexModule(java.lang.String a0, android.content.pm.PackageManager.DexModuleRegisterCallback a1) { delegate.registerDexModule(a0, a1); }
}
