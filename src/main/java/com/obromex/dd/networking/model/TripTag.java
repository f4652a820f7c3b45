package com.obromex.dd.networking.model;

/** A trip category with its name and ARGB colour. */
public class TripTag {
    private int id;
    private String name;
    private int color;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }
}
