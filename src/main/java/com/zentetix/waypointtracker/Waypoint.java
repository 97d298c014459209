/*
 * Plain record of one stored waypoint, copied to and from database rows by WaypointDBSQLHelper.
 */
package com.zentetix.waypointtracker;

public class Waypoint {
    public String id;
    public String name;
    public Double latitude;
    public Double longitude;
    public Double altitude;
    public String icon;
    public String image;
    public String description;
    public String distance;
    public String addedDate;
    public String lastVisited;
}
