package com.obromex.ubi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.obromex.dd.networking.model.User;
import com.obromex.dd.networking.requests.SaveUserRequest;
import com.obromex.dd.networking.responses.UsersResponse;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.utils.ErrorHandler;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Form for a system user's name and phone; picking a contact fills it. Save creates the user, or
 * updates the one it was opened for.
 */
public class CreateEditUserFragment extends Fragment {

    public static final String TAG = "CreateEditUserFragment";

    private ContactSelectFragment.ContactSelection contact;
    private EditText nameView;
    private EditText phoneView;

    public static CreateEditUserFragment newInstance(User user) {
        CreateEditUserFragment fragment = new CreateEditUserFragment();
        Bundle args = new Bundle();
        args.putLong("USER_ID", user.getId());
        fragment.setArguments(args);
        fragment.contact = new ContactSelectFragment.ContactSelection(user.getFirstName() + " " + user.getLastName(), user.getPhone());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_edit_user, container, false);
        nameView = view.findViewById(R.id.etUserName);
        phoneView = view.findViewById(R.id.etUserPhone);
        view.findViewById(R.id.btnPickContact).setOnClickListener(v -> getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new ContactSelectFragment())
                .addToBackStack(null)
                .commit());
        view.findViewById(R.id.btnSaveUser).setOnClickListener(v -> save());
        return view;
    }

    private void save() {
        long userId = getArguments() == null ? 0 : getArguments().getLong("USER_ID");
        ContactSelectFragment.ContactSelection user = new ContactSelectFragment.ContactSelection(nameView.getText().toString(), phoneView.getText().toString());
        ((MainActivity) getActivity()).spiceManager.execute(new SaveUserRequest(userId, user), new RequestListener<UsersResponse>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                ErrorHandler.handle(e, getActivity(), "");
            }

            @Override
            public void onRequestSuccess(UsersResponse response) {
                // Back to the list, which reloads the users on its resume.
                if (response.getError().getMessage().isEmpty()) getFragmentManager().popBackStack();
                else Toast.makeText(getContext(), response.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // After the restore, so the picked contact is not overwritten by the saved field texts.
        super.onViewStateRestored(savedInstanceState);
        showContact();
    }

    /**
     * Kept until the form's view exists again, since the pick arrives while the contact list is on top.
     */
    public void setContact(ContactSelectFragment.ContactSelection selection) {
        contact = selection;
        if (getView() != null) showContact();
    }

    private void showContact() {
        if (contact == null) return;
        nameView.setText(contact.getName());
        phoneView.setText(contact.getPhone());
    }
}
