/*
 * Shows the names of the vehicle groups held by the data manager in a plain list view. The groups
 * are read once, when the view is created. Taps do nothing, and changes to the groups show only
 * after the view is rebuilt.
 */
package com.obromex.ubi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obromex.dd.UBIApplication;
import com.obromex.dd.networking.model.VehicleGroup;

/**
 * Lists the account's vehicle groups from the local store.
 */
public class GroupManagementFragment extends Fragment {

    public static GroupManagementFragment newInstance() {
        return new GroupManagementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        // An empty store gives an empty list, and group names appear in the order the data manager
        // returns them.
        for (VehicleGroup group : UBIApplication.getDataManager().getGroups()) {
            adapter.add(group.getName());
        }
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        return list;
    }
}
