package com.obromex.dd.data.requests;

import com.obromex.dd.db.requests.LoadVehiclesRequest;

/** All stored vehicles. */
public class VehicleListRequest extends LoadVehiclesRequest {
}
