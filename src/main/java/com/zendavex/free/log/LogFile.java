/*
 * Appends timestamped lines to a text file on external storage, but only while the static active
 * flag is true. AppendToLog resolves and caches the file path, creates the file if it is missing,
 * then appends one line. I/O failures while creating or writing the file are dropped.
 */
package com.zendavex.free.log;

import hirondelle.date4j.DateTime;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TimeZone;

/**
 * Appends text lines to a log file to check app operation at specific parts.
 */

public class LogFile {
    /**
     * Master switch read by AppendToLog; while it is false, no path is resolved and no file is
     * touched.
     */
    private static boolean active = false;
    /**
     * Cached full path, built from the first storage location found. It stays null when neither
     * location exists, and is then looked up again on the next call.
     */
    private static String logFileName;
    private static String LOG_FILENAME = "/logtalkmsg.txt";

    public static void AppendToLog(String txt) {
        if (active) {
            calculateLogFileName();
            if (logFileName != null) {
                File file = ensureLogFileExist();

                try {
                    appendLine(txt, file);
                } catch (IOException e) {
                    //fail silently
                }
            }
        }
    }

    private static File ensureLogFileExist() {
        File file = new File(logFileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                //fail silently
            }
        }
        return file;
    }

    private static void appendLine(String txt, File logFile) throws IOException {
        //true to set append to file flag
        BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
        // Each line reads as an asterisk, the current time in the default time zone, "=>", then
        // the text. The writer opens in append mode and is closed after every line.
        buf.append("*");
        buf.append(DateTime.now(TimeZone.getDefault()).toString());
        buf.append("=>");
        buf.append(txt);
        buf.newLine();
        buf.close();
    }

    private static void calculateLogFileName() {
        if (logFileName == null) {

            // The SD_CARD location wins; EXTERNAL_SD_CARD is used only when the map has no SD_CARD
            // entry.
            Map<String, File> externalLocations = ExternalStorage.getAllStorageLocations();
            File file = externalLocations.get(ExternalStorage.SD_CARD);
            if (file != null) {
                logFileName = file + LOG_FILENAME;
            } else {
                file = externalLocations.get(ExternalStorage.EXTERNAL_SD_CARD);
                if (file != null) {
                    logFileName = file + LOG_FILENAME;
                }
            }
        }
    }
}
