/*
 * The constructor opens the connection and its output stream at once. addFilePartData may then be
 * called one or more times, each call appending parts, and finish must come last, exactly once, to
 * write the closing boundary and read the reply. Calling finish earlier would end the body, and
 * later writes would fail.
 */
package com.nz.appos.webservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a multipart/form-data request: each parameter is a text part, except a value naming a file
 * on this device (a picked product image), which is sent as that file's bytes.
 */
public class MultipartUtility {

    private static final String LINE = "\r\n";
    /**
     * The boundary is built from the current time, and part contents are written as given, so it
     * works only while no part contains this text.
     */
    private final String boundary = "----appos" + System.currentTimeMillis();
    private final HttpURLConnection connection;
    private final OutputStream out;

    public MultipartUtility(URL url, String method) throws IOException {
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // getOutputStream connects, so the method and headers must be set above it.
        out = connection.getOutputStream();
    }

    public void addFilePartData(HashMap<String, String> params) throws IOException {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty text part.
            String value = entry.getValue() == null ? "" : entry.getValue();
            File file = new File(value);
            write("--" + boundary + LINE);
            // Take "/sdcard/a.jpg" as an example. If it is an existing file, it becomes a file
            // part named a.jpg. If the path is a directory or missing, the path itself is sent as
            // text.
            if (!value.isEmpty() && file.isFile()) {
                write("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE);
                write("Content-Type: application/octet-stream" + LINE + LINE);
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
            } else {
                write("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE + LINE);
                write(value);
            }
            // Each part ends with CRLF before the next boundary line.
            write(LINE);
        }
    }

    /**
     * Closes the request and returns the reply body, the error body when the code is not 2xx.
     */
    public byte[] finish() throws IOException {
        // The closing boundary carries a trailing "--".
        write("--" + boundary + "--" + LINE);
        out.close();
        // Codes below 400, 3xx included, read the normal stream. getErrorStream may return null,
        // which the checks below handle by returning an empty array.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try {
            if (in != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, read);
                }
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } finally {
                // The nested finally disconnects even when close throws.
                connection.disconnect();
            }
        }
        return reply.toByteArray();
    }

    private void write(String text) throws IOException {
        // All text, headers included, is written as UTF-8.
        out.write(text.getBytes("UTF-8"));
    }
}
