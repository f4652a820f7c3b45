/*
 * Shows a TimePickerDialog built by the caller through a DialogFragment, handing the same dialog
 * instance to the fragment manager.
 */
package com.obromex.ubi.customviews;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/** Shows a ready-made TimePickerDialog as a support DialogFragment. */
public class TimePickerDialogWrapper extends DialogFragment {
    private TimePickerDialog dialog;

    public static TimePickerDialogWrapper newInstance(TimePickerDialog dialog) {
        TimePickerDialogWrapper wrapper = new TimePickerDialogWrapper();
        wrapper.dialog = dialog;
        return wrapper;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the dialog object given to newInstance, not a new one, so newInstance must have
        // set it before the fragment is shown.
        return dialog;
    }
}
