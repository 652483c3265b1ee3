/*
 * Reads a small text file into one string; SystemInfo uses it for /proc/meminfo.
 */
package com.cyvarix.core.prefs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils {

    /**
     * Returns the file's lines joined by '\n', or null when it cannot be read.
     */
    public static String readFile(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Adding the separator only between lines drops the final newline: "a\nb\n" reads
                // as "a\nb", and an empty file gives "" rather than null.
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    // A failure on close is ignored, so text already read is still returned.
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
