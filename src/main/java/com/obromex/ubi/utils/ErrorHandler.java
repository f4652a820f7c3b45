package com.obromex.ubi.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.obromex.tdrive.fleet.R;
import com.octo.android.robospice.persistence.exception.SpiceException;

/** Tells the user that a server request failed. */
public class ErrorHandler {

    /** Shows message, or when it is empty the failure's own cause, e.g. "Request failed: HTTP 500 for GET /vehicles". */
    public static void handle(SpiceException exception, Activity activity, String message) {
        if (TextUtils.isEmpty(message)) {
            Throwable cause = exception.getCause() != null ? exception.getCause() : exception;
            message = activity.getString(R.string.request_failed_notification) + cause.getMessage();
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
