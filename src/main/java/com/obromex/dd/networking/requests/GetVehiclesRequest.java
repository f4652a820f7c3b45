/*
 * Loads the account's vehicles from "/vehicles" and rewrites the local "vehicles" kind from the
 * answer. Each vehicle is saved under the text of its id, so vehicle 42 is stored under "42".
 */
package com.obromex.dd.networking.requests;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.responses.VehiclesResponse;
import com.obromex.ubi.data.DataManager;

/** The account's vehicles; they replace the stored ones. */
public class GetVehiclesRequest extends JsonRequest<VehiclesResponse> {

    public GetVehiclesRequest() {
        super(VehiclesResponse.class, "GET", "/vehicles", null);
    }

    @Override
    public VehiclesResponse loadDataFromNetwork() throws Exception {
        VehiclesResponse response = super.loadDataFromNetwork();
        DataManager data = UBIApplication.getDataManager();
        // The kind is cleared before saving, so a vehicle missing from the answer does not stay
        // behind in the store.
        data.clear("vehicles");
        for (Vehicle vehicle : response.getVehicles()) {
            data.save("vehicles", String.valueOf(vehicle.getId()), vehicle);
        }
        return response;
    }
}
