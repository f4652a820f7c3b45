/*
 * Shows the information screen for one vehicle. onCreate only reads its id, and each onResume
 * loads the vehicle from the local store, records it with setCrashVehicle, then replaces the
 * container's fragment with a fresh VehicleInformationFragment built from that vehicle's details
 * and settings. A failed load is ignored, leaving whatever the container last showed.
 */
package com.obromex.ubi;

import android.os.Bundle;

import com.obromex.dd.local.requests.VehicleLocalRequest;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.utils.Analytics;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class VehicleInformationActivity extends MainActivity {

	private long vehicleId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vehicle_information);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.vehicle_information));

		if (savedInstanceState != null)
			vehicleId = savedInstanceState.getLong("_id");
		else if (getIntent() != null)
			vehicleId = getIntent().getLongExtra("_id", 0);

	}

	private void loadVehicle() {

		spiceManager.execute(new VehicleLocalRequest(
				vehicleId), new RequestListener() {
			// On failure nothing is shown or retried until the next resume.
			@Override public void onRequestFailure(SpiceException spiceException) {}
			@Override public void onRequestSuccess(Object o) {
				onVehicleLoaded((Vehicle) o);
			}

			public void onVehicleLoaded(Vehicle vehicle) {
				// This must come before showVehicleInformation, which reads getVehicle() for details and
				// settings.
				setCrashVehicle(vehicle);
				showVehicleInformation();
			}
		});

	}

	private void showVehicleInformation() {
		// replace under the tag "VEHICLE_INFORMATION" swaps out the fragment from a previous
		// resume rather than stacking a second one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container_vehicle_information,
						VehicleInformationFragment.newInstance(vehicleId, getVehicle().getDetails(), getVehicle().getSettings()),
						"VEHICLE_INFORMATION")
				.commit();
	}

	@Override
	protected void onResume() {
		loadVehicle();
		super.onResume();
		Analytics.trackScreen(this, "Vehicle Information Screen");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong("_id", vehicleId);
		super.onSaveInstanceState(outState);
	}

}
