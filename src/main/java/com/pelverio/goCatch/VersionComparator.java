/*
 * Orders dotted numeric version strings segment by segment, padding the shorter one with zeros so
 * that "1.2" equals "1.2.0". Strings that fail isVersionString sort below valid ones, and two
 * invalid strings compare equal. compare casts both arguments to String, so other element types
 * throw ClassCastException.
 */
package com.pelverio.goCatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class VersionComparator implements Comparator {
    @Override
    public int compare(Object o, Object o1) {
        return compareVersions((String)o, (String)o1);
    }

    /**
     * Returns -1 when possibleNewVersion is higher and 1 when it is lower. "1.10" against "1.9"
     * gives 1, because the segments are compared as numbers (10 against 9).
     */
    public int compareVersions(String curVersion, String possibleNewVersion) {
        boolean isCurVersionCompatible = isVersionString(curVersion);
        boolean isPossibleNewVersionCompatible = isVersionString(possibleNewVersion);

        if (!isCurVersionCompatible && !isPossibleNewVersionCompatible)
            return 0;

        if (!isCurVersionCompatible)
            return -1;

        if (!isPossibleNewVersionCompatible)
            return 1;

        if (!curVersion.equals(possibleNewVersion)) {
            // split drops trailing empty strings, so "2.0." gives ["2","0"]. The ArrayList copy is
            // needed because Arrays.asList is fixed-size and the padding below adds to it.
            List cur_numbers = new ArrayList(Arrays.asList(curVersion.split("\\.")));
            List possible_new_numbers = new ArrayList(Arrays.asList(possibleNewVersion.split("\\" +
                    ".")));
            int size_diff = cur_numbers.size() - possible_new_numbers.size();

            // For example, "1.2" against "1.2.1" gives a size_diff of -1, so cur gets a "0". The
            // third segment is then 1 against 0, which returns -1.
            if (size_diff > 0) {
                for(int i = 0; i < size_diff; i++)
                    possible_new_numbers.add("0");
            } else {
                for(int i = 0; i < Math.abs(size_diff); i++)
                    cur_numbers.add("0");
            }

            int len = possible_new_numbers.size();
            for(int i = 0; i < len; i++) {
                int number = Integer.parseInt((String)cur_numbers.get(i));
                int new_number = Integer.parseInt((String)possible_new_numbers.get(i));
                if (new_number > number)
                    return -1;
                else if (new_number < number)
                    return 1;
            }
        }
        return 0;
    }

    public boolean isVersionString(String s) {
        if (s == null)
            return false;
        // Digits, optional groups of dot plus digits, then any trailing dots. "1.2.." passes,
        // while "", "v1" and ".1" fail.
        return s.matches("^[0-9]+(\\.[0-9]+)*\\.*$");
    }

}
