package com.cynorio.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats: at most two decimals, a dot, no grouping, so the text parses back as a double.
 */
public class Format {

    public static String formatDouble(double value) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static String formatDouble(double value, String unit) {
        return formatDouble(value) + " " + unit;
    }
}
