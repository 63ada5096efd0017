/*
 * Stand-in for the utility class of the same name, which no registry serves.
 */
package org.melravel.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FileUtil {

    /** The files of the directory whose name contains a match of the regex; empty for a missing directory. */
    public static List<File> find(File directory, String regex, boolean recursive) {
        List<File> result = new ArrayList<File>();
        File[] files = directory.listFiles();
        if (files != null) {
            Pattern pattern = Pattern.compile(regex);
            for (File file : files) {
                if (file.isDirectory()) {
                    if (recursive) {
                        result.addAll(find(file, regex, true));
                    }
                } else if (pattern.matcher(file.getName()).find()) {
                    result.add(file);
                }
            }
        }
        return result;
    }
}
