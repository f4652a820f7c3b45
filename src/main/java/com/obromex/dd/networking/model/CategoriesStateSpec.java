package com.obromex.dd.networking.model;

/** Trip count and distance in km for one trip tag over a period. */
public class CategoriesStateSpec {
    private int tagId;
    private int distance;
    private int tripCount;

    public int getTagId() {
        return tagId;
    }

    public int getDistance() {
        return distance;
    }

    public int getTripCount() {
        return tripCount;
    }
}
