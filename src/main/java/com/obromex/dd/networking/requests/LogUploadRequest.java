/*
 * Zips the files of the log directory into zipPath and uploads the zip as raw bytes to "/logs".
 * The answer comes back as plain text. fetch calls body(), so the zip is rebuilt each time the
 * request runs.
 */
package com.obromex.dd.networking.requests;

import com.obromex.ubi.utils.LogFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Zips the app's log files into the given path and uploads the zip. */
public class LogUploadRequest extends JsonRequest<String> {

    private final String zipPath;

    public LogUploadRequest(String zipPath) {
        super(String.class, "POST", "/logs", null);
        this.zipPath = zipPath;
    }

    @Override
    protected Object body() throws IOException {
        File zipFile = new File(zipPath);
        // listFiles gives null when the directory does not exist, and the loop then writes an
        // empty zip.
        File[] logs = new File(LogFileHelper.getLogDirectory()).listFiles();
        // The zip stream is closed before the file is read back, so the bytes sent are a complete
        // archive.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File log : logs == null ? new File[0] : logs) {
                // The zip itself lives in the log directory.
                if (!log.isFile() || log.equals(zipFile)) continue;
                zip.putNextEntry(new ZipEntry(log.getName()));
                zip.write(Files.readAllBytes(log.toPath()));
                zip.closeEntry();
            }
        }
        // Returning a byte[] makes JsonRequest send the file as application/octet-stream.
        return Files.readAllBytes(zipFile.toPath());
    }
}
