/*
 * Maps icon key strings to drawable resource ids in a fixed order and resolves any key to a
 * drawable. A null, empty or unknown key falls back to the add-waypoint drawable, and the default
 * key for new waypoints is FLAG.
 */
package com.zentetix.waypointtracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class WaypointIconUtils {
    // keys for map
    public static final String FLAG = "FLAG";
    public static final String CAMP = "CAMP";
    public static final String TRAIL_HEAD = "TRAIL_HEAD";
    public static final String PICNIC_AREA = "PICNIC_AREA";
    public static final String HOSPITAL = "HOSPITAL";
    public static final String CAR = "CAR";
    public static final String GAS_STATION = "GAS_STATION";
    public static final String RAILWAY = "RAILWAY";
    public static final String BOAT = "BOAT";
    public static final String BIKE = "BIKE";
    public static final String DINING = "DINING";
    public static final String MAN_OVERBOARD = "MAN_OVERBOARD";

    /**
     * LinkedHashMap keeps insertion order, so the key list always runs from FLAG to MAN_OVERBOARD
     * in the order of the puts below, and icon grid positions stay stable.
     */
    private static final LinkedHashMap<String, Integer> MAP = new LinkedHashMap<>();
    static {
        MAP.put(FLAG, R.drawable.symbol_flag);
        MAP.put(CAMP, R.drawable.symbol_camp);
        MAP.put(TRAIL_HEAD, R.drawable.symbol_trailhead);
        MAP.put(PICNIC_AREA, R.drawable.symbol_picnicarea);
        MAP.put(HOSPITAL, R.drawable.symbol_hospital);
        MAP.put(CAR, R.drawable.symbol_car);
        MAP.put(GAS_STATION, R.drawable.symbol_gas_station);
        MAP.put(RAILWAY, R.drawable.symbol_railway);
        MAP.put(BOAT, R.drawable.symbol_boat);
        MAP.put(BIKE, R.drawable.symbol_bike);
        MAP.put(DINING, R.drawable.symbol_dining);
        MAP.put(MAN_OVERBOARD, R.drawable.symbol_manoverboard);
    }

    public static int getIconDrawable(String key) {
        int iconInt;
        // A missing key gets the default drawable before the map is consulted.
        if (key == null || key.equals(""))
            //return default icon
            return R.drawable.ic_action_add_waypoint;

        Integer mapped = MAP.get(key);
        // Map.get returns null for an unknown key; this is treated as 0 and then replaced by the
        // default. For example, "TENT" gives null, then 0, then ic_action_add_waypoint.
        iconInt = mapped == null ? 0 : mapped;
        if (iconInt == 0)
            iconInt = R.drawable.ic_action_add_waypoint;

        return iconInt;
    }

    public static List<String> getAllIconValues() {
        //get all keys (icon names) as list to display in choose icons adapter
        List<String> keys = new ArrayList<>();
        // Builds a new list on each call, so callers may change it without touching the map.
        for (String key : MAP.keySet())
            keys.add(key);
        return keys;
    }

    public static String getDefaultIconValue() {
        return FLAG;
    }
}
