package com.obromex.dd.networking.model;

/** The longest distance a vehicle may drive in a day. */
public class DailyMileage extends Limit implements Limit.NumericLimit {
    private int mileage;

    public int getMileage() {
        return mileage;
    }

    @Override
    public int getValue() {
        return mileage;
    }

    @Override
    public void setValue(int value) {
        mileage = value;
    }
}
