/*
 * Sends a local file plus optional text fields to a URL as one multipart/form-data POST and
 * returns the server's response text. fromFile is the public entry and turns any IOException from
 * the private upload into a NetUtil.NetException. upload builds the body by hand around a random
 * boundary, writing text parts as UTF-8 through write and streaming the file bytes between them.
 * The connection comes from NetUtil.open and is disconnected in a finally block whether the upload
 * succeeds or throws.
 */
package com.ixderex.net;

import com.ixderex.common.util.FileUtil;
import com.ixderex.common.util.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads to the server.
 */
public class HttpRequestJsonParse {

    /**
     * POSTs the file as multipart/form-data (part "file", with the file's name), plus the given
     * text fields if any, and returns the response body. Failures follow NetUtil's rule: a
     * NetUtil.NetException for a network error or an HTTP status of 400 or more.
     */
    public static String fromFile(String url, File file, Map<String, String> fields) {
        try {
            return upload(url, file, fields);
        } catch (IOException e) {
            // The IOException is kept as the cause, so callers still see the original failure.
            throw new NetUtil.NetException(e.getMessage(), e);
        }
    }

    private static String upload(String url, File file, Map<String, String> fields) throws IOException {
        // With its dashes removed, a UUID is 32 hex digits, so the boundary is 36 characters and
        // is unlikely to appear inside the file bytes or the field values.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = NetUtil.open(url, "POST");
        try {
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            // Chunked streaming in 8192-byte chunks sends the body without buffering the whole
            // file in memory, so no Content-Length is needed.
            conn.setChunkedStreamingMode(8192);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            // Text fields go before the file part, and a null map sends only the file; keys and
            // values are written exactly as given.
            if (fields != null) {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    write(out, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                            + field.getValue() + "\r\n");
                }
            }
            // The type is guessed from the file name's extension, and an unrecognised extension
            // falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            write(out, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
            InputStream in = new FileInputStream(file);
            try {
                // The input stream is closed in its own finally, so a failed copy still releases
                // the file.
                FileUtil.copy(in, out);
            } finally {
                in.close();
            }
            // The leading CRLF ends the file part's content, and the boundary followed by "--"
            // closes the whole multipart body.
            write(out, "\r\n--" + boundary + "--\r\n");
            // Closing the output finishes the request body before the response is read.
            out.close();
            return NetUtil.readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        // Headers and field text are encoded as UTF-8, so non-ASCII file names and values are sent
        // as UTF-8 bytes.
        out.write(text.getBytes("UTF-8"));
    }
}
