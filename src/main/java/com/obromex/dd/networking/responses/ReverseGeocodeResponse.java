/*
 * Holds the address found for a location, or null.
 */
package com.obromex.dd.networking.responses;

public class ReverseGeocodeResponse {
    private String address;

    public String getAddress() {
        return address;
    }
}
