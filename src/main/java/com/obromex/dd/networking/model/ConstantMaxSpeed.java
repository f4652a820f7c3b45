package com.obromex.dd.networking.model;

/** The highest speed allowed, picked from minSpeed to maxSpeed in steps of speedStep. */
public class ConstantMaxSpeed extends Limit implements Limit.NumericLimit {
    private int speed;
    private int minSpeed;
    private int maxSpeed;
    private int speedStep;

    public int getSpeed() {
        return speed;
    }

    public int getMinSpeed() {
        return minSpeed;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public int getSpeedStep() {
        return speedStep;
    }

    @Override
    public int getValue() {
        return speed;
    }

    @Override
    public void setValue(int value) {
        speed = value;
    }
}
