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
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.VehicleAssignAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicles of one device type (all when "DEVICE_TYPE" is null) and the driver contact picked
 * for them.
 */
public class AssignVehicleDriverFragment extends Fragment {

    private ContactSelectFragment.ContactSelection contact;
    private TextView contactView;

    public static AssignVehicleDriverFragment newInstance() {
        return new AssignVehicleDriverFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assign_vehicle_driver, container, false);
        contactView = (TextView) view.findViewById(R.id.tvContact);
        String deviceType = getArguments() == null ? null : (String) getArguments().getSerializable("DEVICE_TYPE");
        List<Vehicle> vehicles = new ArrayList<>();
        for (Vehicle vehicle : UBIApplication.getDataManager().getVehicles()) {
            if (deviceType == null || deviceType.equals(vehicle.getDeviceType())) vehicles.add(vehicle);
        }
        RecyclerView list = (RecyclerView) view.findViewById(R.id.lvVehicles);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // A vehicle's row picks the driver contact, as the button does.
        list.setAdapter(new VehicleAssignAdapter(vehicles, vehicle -> pickContact()));
        view.findViewById(R.id.btnPickContact).setOnClickListener(v -> pickContact());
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
        if (requestCode == 112 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openContacts();
        }
    }

    public void setContactSelection(ContactSelectFragment.ContactSelection selection) {
        contact = selection;
        if (getView() != null) showContact();
    }

    private void openContacts() {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new ContactSelectFragment())
                .addToBackStack(null)
                .commit();
    }

    private void showContact() {
        if (contact != null) contactView.setText(contact.getName() + "\n" + contact.getPhone());
    }
}
