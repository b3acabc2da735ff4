package com.brametra.AST.util;

import java.text.DecimalFormat;

public class NumberFormatter {
    /**
     * Formats the given float into the proper decimal places
     *
     * @param value float to format
     * @return formatted number
     */
    public static String format2(float value) {
        // Fewer decimals as the value grows, e.g. 1234.7 gives "1,235", 12.34 gives "12.3" and
        // 3.14159 gives "3.14". Negative values always get two decimals.
        DecimalFormat formatter;
        if (value >= 100) {
            formatter = new DecimalFormat("#,###");
        } else if (value >= 10) {
            formatter = new DecimalFormat("##.0");
        } else {
            formatter = new DecimalFormat("0.00");
        }
        return formatter.format(value);
    }
}
