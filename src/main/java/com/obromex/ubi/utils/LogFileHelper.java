package com.obromex.ubi.utils;

import com.obromex.dd.UBIApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** The app's log directory (external files "logs"), also used for files to share. */
public class LogFileHelper {

    public static String getLogDirectory() {
        return UBIApplication.getAppContext().getExternalFilesDir("logs").getAbsolutePath();
    }

    /** Writes content as UTF-8 into the log directory, replacing any file of that name. */
    public static File writeFile(String fileName, String content) throws IOException {
        File file = new File(getLogDirectory(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }
}
