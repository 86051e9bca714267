package com.valnerix.utils;

import java.util.Locale;

public class FileUtils {

    /**
     * The extension of a file path or name, lower-case and without the dot (e.g. "png"), as
     * MimeTypeMap expects; "" when the name has none.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
