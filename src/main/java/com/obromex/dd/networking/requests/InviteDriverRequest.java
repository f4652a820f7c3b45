package com.obromex.dd.networking.requests;

import com.obromex.dd.networking.model.Vehicle;
import com.obromex.ubi.ContactSelectFragment;

/** Invites the contact as the vehicle's driver; the vehicle answered replaces the stored one. */
public class InviteDriverRequest extends JsonRequest<Vehicle> {

    public InviteDriverRequest(long vehicleId, ContactSelectFragment.ContactSelection contact) {
        super(Vehicle.class, "POST", "/vehicles/" + vehicleId + "/invitation", contact);
        storeAs("vehicles", vehicleId);
    }
}
