package net.bytebuddy.android;

import com.android.dx.dex.DexOptions;
import com.android.dx.dex.cf.CfOptions;
import com.android.dx.dex.cf.CfTranslator;
import com.android.dx.dex.file.DexFile;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.bytebuddy.dynamic.ClassLoadingStrategy;
import net.bytebuddy.instrumentation.type.TypeDescription;

/**
 * Stand-in for byte-buddy-android's AndroidClassLoadingStrategy, which is not served for
 * byte-buddy 0.5.x. On a device (Dalvik or ART) it turns the generated class files into a dex
 * file with dx, writes it as a jar into the private directory and loads the types with a
 * DexClassLoader under the given loader. On a JVM it hands on to the WRAPPER strategy: a new
 * class loader under the given one for each call, so a proxy name can be defined again.
 */
public class AndroidClassLoadingStrategy implements ClassLoadingStrategy {

    private final File privateDirectory;

    public AndroidClassLoadingStrategy(File privateDirectory) {
        // The directory is stored unchecked, unlike byte-buddy-android's class, whose constructor
        // throws IllegalArgumentException when the path is not a directory; here a bad path fails
        // only on a device, when the jar is written, as an IllegalStateException.
        this.privateDirectory = privateDirectory;
    }

    @Override
    public Map<TypeDescription, Class<?>> load(ClassLoader classLoader, Map<TypeDescription, byte[]> types) {
        if (!"Dalvik".equals(System.getProperty("java.vm.name"))) {
            return ClassLoadingStrategy.Default.WRAPPER.load(classLoader, types);
        }
        DexOptions dexOptions = new DexOptions();
        CfOptions cfOptions = new CfOptions();
        DexFile dexFile = new DexFile(dexOptions);
        for (Map.Entry<TypeDescription, byte[]> type : types.entrySet()) {
            dexFile.add(CfTranslator.translate(type.getKey().getInternalName() + ".class", type.getValue(),
                    cfOptions, dexOptions));
        }
        File jar = new File(privateDirectory, System.nanoTime() + ".jar");
        try {
            JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
            try {
                out.putNextEntry(new JarEntry("classes.dex"));
                dexFile.writeTo(out, null, false);
            } finally {
                out.close();
            }
            ClassLoader dexLoader = new DexClassLoader(jar.getAbsolutePath(), privateDirectory.getAbsolutePath(),
                    null, classLoader);
            Map<TypeDescription, Class<?>> loaded = new HashMap<TypeDescription, Class<?>>();
            for (TypeDescription type : types.keySet()) {
                loaded.put(type, dexLoader.loadClass(type.getName()));
            }
            return loaded;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the generated classes from " + jar, e);
        } finally {
            jar.delete();
        }
    }
}
