/*
 * Deletes a file tree depth-first, since File.delete cannot remove a folder that still has
 * entries.
 */
package com.branozo.jelly;

import java.io.File;

public class Abi64WebViewCompat {
    /**
     * Deletes a file, or a folder with everything inside it.
     */
    public static void deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Null when the folder can't be listed; the delete below then fails quietly.
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }
}
