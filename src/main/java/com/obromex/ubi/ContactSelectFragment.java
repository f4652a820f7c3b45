/*
 * Lists each phone-number row of the contacts provider, sorted by display name, in a plain list
 * view. Loading runs in onResume once READ_CONTACTS is granted. Otherwise the permission is asked
 * once per fragment instance, and the resume that follows the dialog loads the list. A tap passes
 * the matching ContactSelection to the host activity, which must implement ContactSelectListener,
 * and pops the back stack to return to the caller.
 */
package com.obromex.ubi;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Lists the phone's contacts; a tap hands the contact to the host activity and closes the list.
 */
public class ContactSelectFragment extends Fragment {

    public interface ContactSelectListener {
        void onContactSelected(ContactSelection selection);
    }

    /**
     * A name and phone pair handed between screens. Being Serializable, it can be put into a
     * Bundle.
     */
    public static class ContactSelection implements Serializable {
        private final String name;
        private final String phone;

        ContactSelection(String name, String phone) {
            this.name = name;
            this.phone = phone;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }
    }

    /**
     * Kept in step with the adapter: row i of the list is contacts.get(i), which the click
     * listener relies on to find the tapped contact.
     */
    private final ArrayList<ContactSelection> contacts = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Stops onResume from asking again after a refusal. Because it belongs to this instance, a new
     * picker asks again.
     */
    private boolean permissionRequested;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            ((ContactSelectListener) getActivity()).onContactSelected(contacts.get(position));
            getFragmentManager().popBackStack();
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list loads on the resume that follows the permission dialog; a refusal is asked once.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else if (!permissionRequested) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 112);
        }
    }

    private void loadContacts() {
        // Both lists are cleared first, so a repeated resume doesn't add duplicate rows.
        contacts.clear();
        adapter.clear();
        Cursor cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // With a null cursor, the list stays empty.
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            // Indexes 0 and 1 follow the projection order, name then number. A contact with
            // several numbers gives one row per number.
            ContactSelection contact = new ContactSelection(cursor.getString(0), cursor.getString(1));
            contacts.add(contact);
            adapter.add(contact.getName() + "\n" + contact.getPhone());
        }
        cursor.close();
    }
}
