/*
 * Asks the geocode endpoint for the address at a location, sending latitude and longitude as query
 * parameters in Java's default double text, such as 51.5 and -0.12, and parsing the reply as an
 * AddressResponse.
 */
package com.obromex.dd.networking.requests;

import com.google.android.gms.maps.model.LatLng;
import com.obromex.dd.networking.model.Trip;
import com.obromex.dd.networking.responses.AddressResponse;

public class AddressRequest extends JsonRequest<AddressResponse> {

    public AddressRequest(LatLng location, Trip.TripPoint point) {
        super(AddressResponse.class, "GET", "/geocode?lat=" + location.latitude + "&lng=" + location.longitude, null);
    }
}
