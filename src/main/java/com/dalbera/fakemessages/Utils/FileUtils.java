/*
 * Static helpers for the app's files: deleting a saved picture by path, the private pictures
 * folder, clearing cached temporary files, the shortcut icon list and an ad request.
 */
package com.dalbera.fakemessages.Utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.dalbera.fakemessages.R;

import java.io.File;

public class FileUtils {

    // Icons offered for the fake launcher shortcut; the configure grid is indexed in this order.
    public static Integer[] icons = {R.drawable.fake_icon_1, R.drawable.fake_icon_2, R.drawable.fake_icon_3};

    /**
     * A null or empty path does nothing.
     */
    public static void deleteFile(String path) {
        if (path == null || path.length() == 0)
            return;
        // The delete result is ignored, so a missing file passes silently.
        new File(path).delete();
    }

    /**
     * The folder of saved pictures (profile, messages, backgrounds), created if missing.
     */
    public static File getImageDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        // mkdirs returns false when the folder already exists; the result is ignored and the
        // folder is returned either way.
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes the files left in the cache folder, e.g. cropped pictures already copied.
     */
    public static void cleanupTempFiles(Context context) {
        File[] files = context.getCacheDir().listFiles();
        // listFiles gives null when the cache folder cannot be listed.
        if (files == null)
            return;
        for (File file : files)
            if (file.isFile())
                file.delete();
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest();
    }
}
