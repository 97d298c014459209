/*
 * Turns a distance in metres into a pair of strings, a number and a unit label, for metric or
 * imperial display, and holds the preference keys and values that choose between them.
 * getDistanceParts picks the unit by size, and formatDecimal renders the number with at most two
 * decimals in the default locale.
 */
package com.zentetix.waypointtracker;

import android.content.Context;

import java.util.Locale;

/**
 * Utility class to manage conversions between units.
 */
public class UnitConversions {
    // Units for storing unit setting
    public static final String PREFS_UNITS = "units";
    /**
     * Same file name as MapLocationActivity.PREFS_NAME, so the unit setting and the saved map
     * camera share one preferences file.
     */
    public static final String PREFS_NAME = "PrefsFile";
    public static final String PREFS_METERS = "meters";
    public static final String PREFS_FEET = "feet";

    // Conversion factors between distance units.
    public static final double FT_TO_MI = 0.0001893939393939393939393939393939386069;
    public static final double MI_TO_FT = 5280.000000000000;
    public static final double M_TO_FT = 3.280839893760000;
    public static final double KM_TO_M = 1000.000000000000;
    public static final double M_TO_KM = 0.001000000000000;
    public static final double KM_TO_MI = 0.621371192000000;
    public static final double MI_TO_KM = 1.6093440006146922;
    public static final double M_TO_MI = 0.000621371192000;
    
    /**
     * Input is in metres. Metric switches to kilometres above 500, so 500 gives 500 m and 750
     * gives 0.75 km in a dot-decimal locale. Imperial switches to miles above half a mile, about
     * 805 m; below that it shows feet, so 100 m gives 328.08 ft. NaN or infinite input gives a
     * null number with a metre or foot label.
     */
    public static String[] getDistanceParts(Context context, float distance, boolean metric) {
        String[] output = new String[2];
        int unitId;
        if (Double.isNaN(distance) || Double.isInfinite(distance)) {
            output[0] = null;
            output[1] = context.getString(metric ? R.string.unit_meter : R.string.unit_feet);
        } else if (metric) {
            if (distance > 500) {
                distance = (float) (distance * M_TO_KM);
                unitId = R.string.unit_kilometer;
            } else {
                unitId = R.string.unit_meter;
            }
            output[0] = formatDecimal(distance, 2);
            output[1] = context.getString(unitId);
        } else {
            if (distance * M_TO_MI > 0.5) { // Show miles
                distance = (float) (distance * M_TO_MI);
                unitId = R.string.unit_mile;
            } else { // Show feet
                distance = (float) (distance * M_TO_FT);
                unitId = R.string.unit_feet;
            }
            output[0] = formatDecimal(distance, 2);
            output[1] = context.getString(unitId);
        }
        return output;
    }
    
    /**
     * Formats with grouping separators, then trims trailing zeros and a bare trailing decimal dot
     * or comma. For example, 1200.0 becomes "1,200.00", then "1,200.", then "1,200", and 1.2
     * becomes "1.2".
     */
    private static String formatDecimal(final float valueToRound, final int numberOfDecimalPlaces) {
        final String formatted = String.format(
                Locale.getDefault(),
                "%1$,." + numberOfDecimalPlaces + "f", valueToRound)
                .replaceAll("[0]*$", "").replaceAll("[.,]$", "");
        return formatted;
    }

}
