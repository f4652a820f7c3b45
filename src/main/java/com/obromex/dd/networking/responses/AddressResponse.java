/*
 * Holds an address string from the server, or null.
 */
package com.obromex.dd.networking.responses;

public class AddressResponse {
    private String address;

    public String getAddress() {
        return address;
    }
}
