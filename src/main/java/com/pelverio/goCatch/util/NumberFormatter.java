/*
 * Formats counts in three styles: plain below 1000, grouped below one million, and otherwise
 * scaled to one decimal with a letter suffix.
 */
package com.pelverio.goCatch.util;

import java.text.DecimalFormat;
import java.util.Locale;

public class NumberFormatter {

    public static String formatCount(long count) {
        if (count < 1000)
            return "" + count;

        // Values from 1000 to 999999 get grouping separators from the default locale, e.g. 12345
        // gives "12,345".
        if (count < 1000000) {
            DecimalFormat df = new DecimalFormat("#,###");
            return df.format(count);
        }

        // Example: 2500000 gives log ratio 2.12, so exp is 2, and the output is 2.5 with suffix
        // 'M', "2.5 M".
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format(Locale.ENGLISH, "%.1f %c",
                count / Math.pow(1000, exp), "kMBTPE".charAt(exp - 1));
    }

    public static String formatCount(double count) {
        String formatted = "";

        if (count < 1000) {
            // Whole values print without decimals: 12.0 gives "12", while 12.5 gives "12.50".
            if ((count % 1) == 0)
                formatted = String.format(Locale.ENGLISH,"%d", (int)count);
            else
                formatted = String.format(Locale.ENGLISH,"%.2f", count);
        }
        else if (count < 1000000) {
            // "#,###.##" drops trailing zeros, so 1234.5 gives "1,234.5" here, unlike the fixed
            // two decimals used below 1000.
            DecimalFormat df = (count % 1) == 0 ? new DecimalFormat("#,###") : new DecimalFormat("#,###.##");
            formatted =  df.format(count);
        }
        else {
            int exp = (int) (Math.log(count) / Math.log(1000));
            formatted = String.format(Locale.ENGLISH, "%.1f %c",
                    count / Math.pow(1000, exp), "kMBTPE".charAt(exp - 1));
        }

        return formatted;
    }

}
