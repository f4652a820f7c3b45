package com.obromex.dd;

import android.app.IntentService;
import android.content.Intent;

import com.obromex.dd.networking.requests.LogUploadRequest;
import com.obromex.ubi.utils.LogFileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Zips the app's log files into EXTRA_FILE_PATH and uploads the zip. */
public class UploadLogsIntentService extends IntentService {

    public static final String EXTRA_FILE_PATH = "file_path";

    public UploadLogsIntentService() {
        super("UploadLogsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String path = intent.getStringExtra(EXTRA_FILE_PATH);
        try {
            zipLogs(new File(path));
            new LogUploadRequest(path).loadDataFromNetwork();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void zipLogs(File zipFile) throws Exception {
        File[] logs = new File(LogFileHelper.getLogDirectory()).listFiles();
        byte[] buffer = new byte[8192];
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            if (logs == null) return;
            for (File log : logs) {
                // The zip itself lives in the log directory.
                if (!log.isFile() || log.equals(zipFile)) continue;
                zip.putNextEntry(new ZipEntry(log.getName()));
                try (InputStream in = new FileInputStream(log)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) zip.write(buffer, 0, n);
                }
                zip.closeEntry();
            }
        }
    }
}
