package com.baidu.android.teleplus.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void write(File file, CharSequence text) throws IOException {
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
