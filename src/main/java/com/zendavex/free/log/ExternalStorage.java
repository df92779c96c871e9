/*
 * Builds a new map on every call from the current mount state and environment. Callers must handle
 * either key being absent, and the map may be empty.
 */
package com.zendavex.free.log;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Storage roots the log file may be written to: "sdCard" is the primary external storage and
 * "externalSdCard" a removable card named by SECONDARY_STORAGE. Missing ones are left out.
 */
public class ExternalStorage {

    public static final String SD_CARD = "sdCard";
    public static final String EXTERNAL_SD_CARD = "externalSdCard";

    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> locations = new HashMap<String, File>();

        // Only the MEDIA_MOUNTED state counts, so read-only or removed primary storage is left
        // out.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            locations.put(SD_CARD, Environment.getExternalStorageDirectory());
        }

        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        if (secondaryStorage != null) {
            // SECONDARY_STORAGE may hold several paths joined by the path separator, and only the
            // first is taken: "/a:/b" gives /a, which is kept only if it exists.
            File card = new File(secondaryStorage.split(File.pathSeparator)[0]);
            if (card.exists()) {
                locations.put(EXTERNAL_SD_CARD, card);
            }
        }

        return locations;
    }
}
