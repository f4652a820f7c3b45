/*
 * Filters the locally stored vehicles by the "DEVICE_TYPE" argument into a list that a recycler
 * view shows. Tapping a row writes that vehicle's id into the fragment's arguments as "VEHICLE_ID"
 * and opens the contact picker, first asking for READ_CONTACTS with request code 112 if it is not
 * granted. The picked contact comes back through setContactSelection, which shows it and sends an
 * invite for the stored vehicle id. On success, the returned vehicle replaces the entry with the
 * same id and the list redraws. The host must be a MainActivity, since its spice manager runs the
 * request.
 */
package com.obromex.ubi;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.dd.networking.requests.InviteDriverRequest;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.VehicleAssignAdapter;
import com.obromex.ubi.utils.ErrorHandler;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicles of one device type (all when "DEVICE_TYPE" is null). A vehicle's row picks a driver
 * contact, who is invited for that vehicle.
 */
public class AssignVehicleDriverFragment extends Fragment {

    /**
     * The last picked contact. The fragment instance outlives its view while the picker is on top,
     * so onCreateView shows this again through showContact.
     */
    private ContactSelectFragment.ContactSelection contact;
    private TextView contactView;
    /**
     * One list object is shared with the adapter and filled in place, so the adapter and the
     * invite callback always work on the same entries.
     */
    private final List<Vehicle> vehicles = new ArrayList<>();
    private VehicleAssignAdapter adapter;

    public static AssignVehicleDriverFragment newInstance() {
        return new AssignVehicleDriverFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assign_vehicle_driver, container, false);
        contactView = view.findViewById(R.id.tvContact);
        // With no arguments or no "DEVICE_TYPE" key, the type is null and every vehicle is kept.
        String deviceType = getArguments() == null ? null : (String) getArguments().getSerializable("DEVICE_TYPE");
        vehicles.clear();
        for (Vehicle vehicle : UBIApplication.getDataManager().getVehicles()) {
            if (deviceType == null || deviceType.equals(vehicle.getDeviceType())) vehicles.add(vehicle);
        }
        RecyclerView list = view.findViewById(R.id.lvVehicles);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter = new VehicleAssignAdapter(vehicles, vehicle -> {
            // The id is kept in the arguments until the contact comes back through
            // setContactSelection, which reads it for the invite.
            getArguments().putLong("VEHICLE_ID", vehicle.getId());
            pickContact();
        }));
        showContact();
        return view;
    }

    private void pickContact() {
        // The host forwards the result of code 112 to this fragment.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            openContacts();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 112);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, because only one permission is asked for. A refusal
        // leaves the picker closed until the next row tap asks again.
        if (requestCode == 112 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openContacts();
        }
    }

    /**
     * Called by the host once a contact is picked. The view can be gone at that moment, so the
     * contact is shown only if the view exists, and onCreateView shows it otherwise. The invite
     * goes to the VEHICLE_ID stored by the last row tap.
     */
    public void setContactSelection(ContactSelectFragment.ContactSelection selection) {
        contact = selection;
        if (getView() != null) showContact();
        ((MainActivity) getActivity()).spiceManager.execute(new InviteDriverRequest(getArguments().getLong("VEHICLE_ID"), selection), new RequestListener<Vehicle>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                ErrorHandler.handle(e, getActivity(), "");
            }

            @Override
            public void onRequestSuccess(Vehicle invited) {
                // Matching is by id. With no match, the list stays as it was but still redraws.
                for (int i = 0; i < vehicles.size(); i++) {
                    if (vehicles.get(i).getId() == invited.getId()) vehicles.set(i, invited);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void openContacts() {
        // The picker replaces the whole content frame and goes on the back stack, so its pop after
        // a tap brings this fragment back and rebuilds its view.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new ContactSelectFragment())
                .addToBackStack(null)
                .commit();
    }

    private void showContact() {
        if (contact != null) contactView.setText(contact.getName() + "\n" + contact.getPhone());
    }
}
