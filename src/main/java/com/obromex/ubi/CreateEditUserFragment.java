package com.obromex.ubi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obromex.tdrive.fleet.R;

/**
 * Form for a system user's name and phone; picking a contact fills it.
 */
public class CreateEditUserFragment extends Fragment {

    public static final String TAG = "CreateEditUserFragment";

    private ContactSelectFragment.ContactSelection contact;
    private EditText nameView;
    private EditText phoneView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_edit_user, container, false);
        nameView = (EditText) view.findViewById(R.id.etUserName);
        phoneView = (EditText) view.findViewById(R.id.etUserPhone);
        view.findViewById(R.id.btnPickContact).setOnClickListener(v -> getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new ContactSelectFragment())
                .addToBackStack(null)
                .commit());
        return view;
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
