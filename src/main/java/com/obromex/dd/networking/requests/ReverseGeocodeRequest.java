package com.obromex.dd.networking.requests;

import com.google.android.gms.maps.model.LatLng;
import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.responses.ReverseGeocodeResponse;
import com.obromex.ubi.data.DataManager;

/** Looks up a vehicle's address and keeps it on the stored vehicle. */
public class ReverseGeocodeRequest extends JsonRequest<ReverseGeocodeResponse> {

    private final long vehicleId;

    public ReverseGeocodeRequest(LatLng location, Vehicle vehicle) {
        super(ReverseGeocodeResponse.class, "GET", "/geocode?lat=" + location.latitude + "&lng=" + location.longitude, null);
        vehicleId = vehicle.getId();
        // Runs before the local reload queued after it, so the reload reads the stored address.
        setPriority(PRIORITY_HIGH);
    }

    @Override
    public ReverseGeocodeResponse loadDataFromNetwork() throws Exception {
        ReverseGeocodeResponse response = super.loadDataFromNetwork();
        DataManager data = UBIApplication.getDataManager();
        Vehicle stored = data.load("vehicles", String.valueOf(vehicleId), Vehicle.class);
        if (stored != null) {
            stored.setAddress(response.getAddress());
            data.save("vehicles", String.valueOf(vehicleId), stored);
        }
        return response;
    }
}
