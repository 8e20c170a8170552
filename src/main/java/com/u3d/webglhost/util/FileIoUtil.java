package com.u3d.webglhost.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reading gives null and writing false on any failure; callers check for that.
 */
public final class FileIoUtil {
    private FileIoUtil() {
    }

    public static String readText(File file, String charsetName) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            Charset charset = charsetName == null ? StandardCharsets.UTF_8 : Charset.forName(charsetName);
            return new String(Files.readAllBytes(file.toPath()), charset);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public static String readFileToString(File file, String charsetName) {
        return readText(file, charsetName);
    }

    public static boolean writeText(File file, String content, boolean append) {
        if (content == null || !BuildInfo.createOrExistsFile(file)) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeString(File file, String content, boolean append) {
        return writeText(file, content, append);
    }

    public static boolean writeFileFromString(File file, String content, boolean append) {
        return writeText(file, content, append);
    }
}
