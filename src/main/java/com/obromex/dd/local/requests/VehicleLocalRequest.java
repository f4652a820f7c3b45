package com.obromex.dd.local.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Vehicle;
import com.octo.android.robospice.request.SpiceRequest;

/** The stored vehicle with this id; fails when it is not stored. */
public class VehicleLocalRequest extends SpiceRequest<Vehicle> {

    private final long vehicleId;

    public VehicleLocalRequest(long vehicleId) {
        super(Vehicle.class);
        this.vehicleId = vehicleId;
        // A local read gives the same answer on a retry.
        setRetryPolicy(null);
    }

    @Override
    public Vehicle loadDataFromNetwork() throws Exception {
        Vehicle vehicle = UBIApplication.getDataManager().findVehicle(vehicleId);
        if (vehicle == null) throw new Exception("Vehicle " + vehicleId + " is not stored");
        return vehicle;
    }
}
