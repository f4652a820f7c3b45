package com.obromex.dd.networking.model;

/** A stretch of a trip's route, as inclusive indices into its route points, not matched to roads. */
public class RouteNotMatched {
    private int start;
    private int end;

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
