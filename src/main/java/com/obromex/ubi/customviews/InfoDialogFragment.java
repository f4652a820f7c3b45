/*
 * Wraps a prepared MaterialDialog builder in a DialogFragment, so the fragment manager shows and
 * dismisses the built dialog.
 */
package com.obromex.ubi.customviews;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

/** Shows the MaterialDialog built by the given builder as a support DialogFragment. */
public class InfoDialogFragment extends DialogFragment {
    /**
     * Set only through newInstance; onCreateDialog builds from it.
     */
    private MaterialDialog.Builder builder;

    public static InfoDialogFragment newInstance(MaterialDialog.Builder builder) {
        InfoDialogFragment fragment = new InfoDialogFragment();
        fragment.builder = builder;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new dialog is built each time the fragment creates its dialog.
        return builder.build();
    }
}
