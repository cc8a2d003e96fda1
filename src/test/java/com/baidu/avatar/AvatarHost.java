/*
 * Supplies Robolectric shadows and helpers that let a plugin loader run on the JVM. startProcess
 * renames the single process and wraps the package LoadedApk's class loader, and LoadedApkShadow
 * is what returns that installed loader afterwards. DexClassLoaderShadow defines classes from a
 * classes.jar inside the given archive. ArchivePackageManagerShadow retries archive parsing
 * without signatures, and InputInjectionShadow delivers injected events on the main looper.
 * LoadedApkShadow must be in the Config for startProcess to take effect.
 */
package com.baidu.avatar;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.LoadedApk;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.InputEvent;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;

import dalvik.system.BaseDexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowLoadedApk;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What a device does for the plugin loader and Robolectric does not: the room process, dex
 * loading, the APK signature check, the package's class loader and input injection. Tests and
 * the start name the shadows in their Config and call startProcess where the system would start
 * the ":navi" process.
 */
public final class AvatarHost {

    /**
     * The system starting another process of the app, such as the room (":navi"): Robolectric
     * runs one process, which takes that name, and the package's code loader is put over the one
     * that holds the framework, as on a device (where that is the boot loader, which
     * ScopedClassLoader hands the plugin's framework classes to).
     */
    public static void startProcess(Application app, String name) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The process list holds only this pid under the new name, so a lookup of the own process
        // by pid finds it.
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(name, Process.myPid(), null)));
        // Also sets the name Robolectric reports for the current process.
        ShadowApplication.setProcessName(name);
        LoadedApk loadedApk = packageLoadedApk(app);
        // An empty ClassLoader subclass whose parent is the current loader, so every class still
        // resolves by delegation. Written into mClassLoader, it is what LoadedApkShadow returns
        // from then on.
        ReflectionHelpers.setField(loadedApk, "mClassLoader", new ClassLoader(loadedApk.getClassLoader()) {
        });
    }

    /** The package's LoadedApk, whose class loader the system loads components with. */
    public static LoadedApk packageLoadedApk(Context context) {
        // CONTEXT_INCLUDE_CODE with CONTEXT_IGNORE_SECURITY asks for the code-bearing package info
        // without the security check.
        return ActivityThread.currentActivityThread().getPackageInfo(context.getPackageName(), null,
                Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
    }

    /** Dex loading: a DexClassLoader defines its APK's classes from the classes.jar inside it. */
    @Implements(BaseDexClassLoader.class)
    public static class DexClassLoaderShadow {
        @RealObject
        private BaseDexClassLoader realLoader;

        /**
         * Loader over the bytes read from classes.jar; the constructor sets it and findClass uses
         * it.
         */
        private ClassLoader classes;

        @Implementation
        protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath,
                ClassLoader parent) {
            // Runs the real BaseDexClassLoader constructor first so the real object is
            // initialised, and only then builds the class map.
            Shadow.invokeConstructor(BaseDexClassLoader.class, realLoader, ClassParameter.from(String.class, dexPath),
                    ClassParameter.from(File.class, optimizedDirectory),
                    ClassParameter.from(String.class, librarySearchPath),
                    ClassParameter.from(ClassLoader.class, parent));
            // Maps binary names to class bytes: the entry "a/b/C.class" becomes the key "a.b.C",
            // and each entry is read fully before the next.
            final Map<String, byte[]> bytes = new HashMap<String, byte[]>();
            try (ZipFile apk = new ZipFile(dexPath)) {
                ZipEntry jar = apk.getEntry("classes.jar");
                // Any failure while reading, such as an unreadable archive or no classes.jar
                // entry, surfaces as IllegalStateException naming the path.
                JarInputStream in = new JarInputStream(apk.getInputStream(jar));
                for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    bytes.put(e.getName().replace(".class", "").replace('/', '.'), out.toByteArray());
                }
            } catch (Exception e) {
                throw new IllegalStateException("no classes in " + dexPath, e);
            }
            // Parent-first: loadClass asks the parent before this findClass, so only names the
            // parent lacks are defined from the jar bytes, and loadClass reuses a class it has
            // already defined.
            classes = new ClassLoader(parent) {
                @Override
                protected Class<?> findClass(String name) throws ClassNotFoundException {
                    byte[] b = bytes.get(name);
                    if (b == null) {
                        throw new ClassNotFoundException(name);
                    }
                    return defineClass(name, b, 0, b.length);
                }
            };
        }

        @Implementation
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            // Goes through loadClass, so the parent is consulted first and an unknown name ends in
            // ClassNotFoundException.
            return classes.loadClass(name);
        }
    }

    /**
     * The signature check: the JVM cannot read an APK's signature, so an archive that does not
     * parse with GET_SIGNATURES is parsed without it.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ArchivePackageManagerShadow extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
            // Tries the caller's flags first; only a null result with GET_SIGNATURES set leads to
            // the retry, and the retried info carries no signatures.
            PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags);
            if (info == null && (flags & PackageManager.GET_SIGNATURES) != 0) {
                info = super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
            }
            return info;
        }
    }

    /** The package's class loader is its mClassLoader once one is set, as on a device. */
    @Implements(value = LoadedApk.class, isInAndroidSdk = false)
    public static class LoadedApkShadow extends ShadowLoadedApk {
        @RealObject
        private LoadedApk realApk;

        @Implementation
        @Override
        public ClassLoader getClassLoader() {
            // Reads the field on every call, so a loader installed by startProcess is seen at
            // once; until one is set, the default shadow's loader is used.
            ClassLoader loader = ReflectionHelpers.getField(realApk, "mClassLoader");
            return loader != null ? loader : super.getClassLoader();
        }
    }

    /** Input injection: the event goes to the topmost window on the main thread. */
    @Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
    public static class InputInjectionShadow extends ShadowInputManagerGlobal {
        @Implementation
        protected boolean injectInputEvent(final InputEvent event, int mode) {
            // The latch lets the calling thread wait until the posted delivery has run.
            final CountDownLatch done = new CountDownLatch(1);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // To the window that has the focus, else the top one, as the input dispatcher does.
                    List<ViewRootImpl> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mRoots");
                    // Defaults to the last root added, the topmost; the loop then switches to the
                    // last root whose view has window focus.
                    ViewRootImpl target = roots.isEmpty() ? null : roots.get(roots.size() - 1);
                    for (ViewRootImpl root : roots) {
                        if (root.getView() != null && root.getView().hasWindowFocus()) {
                            target = root;
                        }
                    }
                    if (target != null) {
                        target.dispatchInputEvent(event);
                    }
                    // Counted down even when there is no window, so a waiting caller is not held
                    // until the timeout.
                    done.countDown();
                }
            });
            try {
                // Mode 0 returns true at once without waiting; any other mode waits up to 5 s and
                // returns true only if the main looper ran the post within that time.
                return mode == 0 || done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupted wait reports the injection as failed.
                return false;
            }
        }
    }
}
