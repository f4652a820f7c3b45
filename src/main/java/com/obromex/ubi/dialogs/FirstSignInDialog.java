/*
 * Shows a one-button dialog whose message gives the number of vehicles still needing device setup.
 * The list-taking constructor computes the count and stores it in the arguments bundle. The
 * framework keeps that bundle when it recreates the fragment, and uses the no-argument constructor
 * to do so.
 */
package com.obromex.ubi.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.utils.DeviceUtils;

import java.util.List;

/** Welcome shown once after the first sign-in, telling how many devices still need setting up. */
public class FirstSignInDialog extends DialogFragment {
    private static final String ARG_COUNT = "count";

    public FirstSignInDialog() {
    }

    public FirstSignInDialog(List<Vehicle> vehicles) {
        Bundle args = new Bundle();
        args.putInt(ARG_COUNT, DeviceUtils.countPendingSetups(vehicles));
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments, the count falls back to 0.
        int count = getArguments() != null ? getArguments().getInt(ARG_COUNT) : 0;
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.first_sign_in_title)
                .content(getResources().getQuantityString(R.plurals.first_sign_in_message, count, count))
                .positiveText(R.string.OK)
                .build();
    }
}
