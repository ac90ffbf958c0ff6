/*
 * Pins VersionComparator's ordering by calling compareVersions directly and by sorting a list with
 * it as a Comparator.
 */
package com.pelverio.goCatch;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Versions are ordered by their numeric parts; anything that is not a version sorts first. */
public class VersionComparatorTest {

    @Test
    public void ordersVersionsByTheirNumbers() {
        VersionComparator comparator = new VersionComparator();
        // Parts compare as numbers, not text: 9 < 11 and 10 > 9, and missing parts count as zero,
        // so "2" equals "2.0.0".
        assertEquals(-1, comparator.compareVersions("7.9.9", "7.9.11"));
        assertEquals(1, comparator.compareVersions("7.10", "7.9.11"));
        assertEquals(0, comparator.compareVersions("2", "2.0.0"));
        assertEquals(-1, comparator.compareVersions("0", AppUtils.getVersionName()));
        // null and "beta" both rank below any real version and compare equal to each other.
        assertEquals(-1, comparator.compareVersions(null, "1.0"));
        assertEquals(1, comparator.compareVersions("1.0", "beta"));
        assertEquals(0, comparator.compareVersions("beta", null));

        List<String> versions = Arrays.asList("1.10", "x", "1.9", "1.9.1");
        versions.sort(comparator);
        // "x" sorts first, then the versions in numeric order, with "1.10" after "1.9.1".
        assertEquals(Arrays.asList("x", "1.9", "1.9.1", "1.10"), versions);
    }
}
