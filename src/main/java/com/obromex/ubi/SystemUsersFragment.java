/*
 * Lists the account's users and opens CreateEditUserFragment, either empty to add a user or for a
 * tapped row's user. The list is fetched through the host MainActivity's spice manager on every
 * resume, so it shows changes after returning from the form. The form replaces this fragment in
 * content_frame and is added to the back stack, so Back returns to this list.
 */
package com.obromex.ubi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obromex.dd.networking.requests.GetUsersRequest;
import com.obromex.dd.networking.responses.UsersResponse;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.adapters.UserAdapter;
import com.obromex.ubi.utils.ErrorHandler;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * The account's users; the add button opens CreateEditUserFragment, a row opens it for that user.
 */
public class SystemUsersFragment extends Fragment {

    private UserAdapter adapter;

    public static SystemUsersFragment newInstance() {
        return new SystemUsersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_users, container, false);
        // A tapped row passes its user to CreateEditUserFragment.newInstance. The add button below
        // opens a new form with no user.
        adapter = new UserAdapter(user -> openForm(CreateEditUserFragment.newInstance(user)));
        RecyclerView users = view.findViewById(R.id.lvUsers);
        users.setLayoutManager(new LinearLayoutManager(getContext()));
        users.setAdapter(adapter);
        view.findViewById(R.id.btnAddUser).setOnClickListener(v -> openForm(new CreateEditUserFragment()));
        return view;
    }

    private void openForm(CreateEditUserFragment form) {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, form, CreateEditUserFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).spiceManager.execute(new GetUsersRequest(0, 0, null, null), new RequestListener<UsersResponse>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                ErrorHandler.handle(e, getActivity(), "");
            }

            @Override
            public void onRequestSuccess(UsersResponse response) {
                // A response with no user list leaves the rows the adapter already has.
                if (response.getUsers() != null) adapter.setUsers(response.getUsers());
            }
        });
    }
}
