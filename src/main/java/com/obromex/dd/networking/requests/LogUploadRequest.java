package com.obromex.dd.networking.requests;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Uploads the zipped app logs. */
public class LogUploadRequest extends JsonRequest<String> {

    private final String zipPath;

    public LogUploadRequest(String zipPath) {
        super(String.class, "POST", "/logs", null);
        this.zipPath = zipPath;
    }

    @Override
    protected Object body() throws IOException {
        return Files.readAllBytes(Paths.get(zipPath));
    }
}
