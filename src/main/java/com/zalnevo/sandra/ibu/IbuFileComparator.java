package com.zalnevo.sandra.ibu;

import java.io.File;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compare IBU files by their date.
 */
public class IbuFileComparator implements Comparator<File> {

    protected Pattern ibuFilePattern;

    public IbuFileComparator(String ibuPatternFile) {
        ibuFilePattern = Pattern.compile(ibuPatternFile);
    }

    @Override
    public int compare(File o1, File o2) {
        String name1 = o1.getName();
        String name2 = o2.getName();

        Matcher matcher1 = ibuFilePattern.matcher(name1);
        Matcher matcher2 = ibuFilePattern.matcher(name2);

        // Ordering only works when the pattern has a capturing group 1. Non-matching names sort
        // first, and two of them are equal.
        if (!matcher1.find()) {
            return matcher2.find() ? -1 : 0;
        }
        if (!matcher2.find()) {
            return 1;
        }

        String date1 = matcher1.group(1);
        String date2 = matcher2.group(1);

        // Dates are compared as strings, so they must use a fixed-width, most-significant-first
        // format.
        return date1.compareTo(date2);
    }
}
