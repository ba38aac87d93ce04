// Stand-in for Google's APK Expansion Downloader library (play_apk_expansion downloader_library, not
// on Maven Central): Helpers, only the file-name and file-check helpers the app calls. Expansion
// files live in the app's OBB dir.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

public class Helpers {

    // main.<versionCode>.<package>.obb or patch.<versionCode>.<package>.obb
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return c.getObbDir() + File.separator + fileName;
    }

    // true when the file is there with the expected size; a wrong-sized file is deleted if asked
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }
}
