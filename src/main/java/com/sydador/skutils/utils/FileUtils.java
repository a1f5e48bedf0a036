package com.sydador.skutils.utils;

/**
 * File name helpers. The extension is what follows the last '.'.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * "photo.v2.jpg" gives "jpg"; a name without '.' gives "".
     */
    public static String fileExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * "photo.v2.jpg" gives "photo.v2"; a name without '.' is returned unchanged.
     */
    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
