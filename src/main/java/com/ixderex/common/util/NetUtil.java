package com.ixderex.common.util;

import com.ixderex.MyApplication;
import com.ixderex.module.login.UserBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * HTTP calls to the server (HttpURLConnection). The URL is sent as given, except that spaces,
 * non-ASCII characters (as UTF-8) and a "%" that starts neither a "%XX" nor a "%uXXXX" escape
 * (the app's query strings carry "%u4E0A"-style escapes, which go out as they are) are percent-encoded.
 * Failure rule: for executeHttpGet, executeHttpPost (and HttpRequestJsonParse.fromFile) a network
 * error or an HTTP status of 400 or more throws NetException (unchecked; its message is
 * "HTTP <status> <body>" or the I/O error's); otherwise the response body is returned (possibly
 * ""). downloadFileV2 never throws: it returns false.
 */
public class NetUtil {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The query pair "token=<the logged-in user's token>", to append after "?" or "&". */
    public static String getToken() {
        MyApplication app = MyApplication.getInstance();
        UserBean user = app == null ? null : app.getUserBean();
        return "token=" + (user == null || user.Token == null ? "" : user.Token);
    }

    /** A failed request (see the class comment). */
    public static class NetException extends RuntimeException {
        public NetException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static String executeHttpGet(String url) {
        try {
            HttpURLConnection conn = open(url, "GET");
            try {
                return readBody(conn);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            throw new NetException(e.getMessage(), e);
        }
    }

    /** POSTs the JSON text and returns the response body. */
    public static String executeHttpPost(String url, String jsonBody) {
        try {
            HttpURLConnection conn = open(url, "POST");
            try {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                byte[] body = (jsonBody == null ? "" : jsonBody).getBytes(UTF8);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
                return readBody(conn);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            throw new NetException(e.getMessage(), e);
        }
    }

    /** Downloads the URL into the file; returns false (leaving dest as it was) on failure. */
    public static boolean downloadFileV2(String url, File dest) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, "GET");
            checkStatus(conn);
            File tmp = new File(dest.getPath() + ".part");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                FileUtil.copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            if (dest.exists()) {
                dest.delete();
            }
            return tmp.renameTo(dest);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** A connection to the URL (encoded as described above) with the usual timeouts. */
    public static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    /** Throws IOException for an HTTP status of 400 or more. */
    static void checkStatus(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (code >= 400) {
            InputStream err = conn.getErrorStream();
            String text = "";
            if (err != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                FileUtil.copy(err, buf);
                err.close();
                text = new String(buf.toByteArray(), UTF8);
            }
            throw new IOException("HTTP " + code + " " + text);
        }
    }

    /** Checks the status, then reads the body as UTF-8. */
    public static String readBody(HttpURLConnection conn) throws IOException {
        checkStatus(conn);
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            FileUtil.copy(in, buf);
            return new String(buf.toByteArray(), UTF8);
        } finally {
            in.close();
        }
    }

    private static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        byte[] bytes = url.getBytes(UTF8);
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            if (c <= 0x20 || c >= 0x7f || c == '%' && !isEscape(bytes, i)) {
                sb.append('%').append(String.format("%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /** A %XX escape, or a %uXXXX one, which the app's query strings carry and the server reads. */
    private static boolean isEscape(byte[] bytes, int i) {
        int from = i + 1 < bytes.length && (bytes[i + 1] == 'u' || bytes[i + 1] == 'U') ? i + 2 : i + 1;
        int n = from == i + 2 ? 4 : 2;
        if (from + n > bytes.length) {
            return false;
        }
        for (int k = from; k < from + n; k++) {
            if (!isHex(bytes[k])) {
                return false;
            }
        }
        return true;
    }

    private static boolean isHex(byte b) {
        return b >= '0' && b <= '9' || b >= 'a' && b <= 'f' || b >= 'A' && b <= 'F';
    }
}
