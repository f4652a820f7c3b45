/*
 * Passes the zip path from the starting intent to a log upload request, run on the IntentService
 * worker thread, one intent at a time.
 */
package com.obromex.dd;

import android.app.IntentService;
import android.content.Intent;

import com.obromex.dd.networking.requests.LogUploadRequest;

/** Uploads the app's log files, zipped into EXTRA_FILE_PATH. */
public class UploadLogsIntentService extends IntentService {

    public static final String EXTRA_FILE_PATH = "file_path";

    public UploadLogsIntentService() {
        super("UploadLogsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            new LogUploadRequest(intent.getStringExtra(EXTRA_FILE_PATH)).loadDataFromNetwork();
        } catch (Exception e) {
            // A failed upload is only printed; nothing retries it or tells the caller.
            e.printStackTrace();
        }
    }
}
