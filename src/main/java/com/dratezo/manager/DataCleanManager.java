package com.dratezo.manager;

import java.io.File;

/**
 * Sizes and empties cache folders.
 */
public class DataCleanManager {

    /**
     * The bytes of every file under the folder, recursively; 0 for a folder that does not exist.
     */
    public static long getAppImageCacheSize(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return dir.isFile() ? dir.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getAppImageCacheSize(child);
        }
        return size;
    }

    /**
     * Deletes everything under the folder at filePath; the folder itself stays.
     */
    public static void cleanCustomCache(String filePath) {
        File[] children = new File(filePath).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            cleanCustomCache(child.getPath());
            child.delete();
        }
    }
}
