/*
 * Static HTTP helpers for the integration tests: get, form, post and upload each build a body and
 * pass it to send. send throws an IOException with the status and body for any status of 400 or
 * more. The static block installs a default CookieManager when the class loads, so the session
 * cookie carries across every call in the JVM.
 */
package ixrano.platform6.test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Calls the program started for the integration tests (system property it.base), keeping the session cookie.
 */
public final class Http {

    public static final String BASE = System.getProperty("it.base", "http://localhost:8080");

    public static final ObjectMapper JSON = new ObjectMapper();

    static {
        // This default is process-wide and applies to every HttpURLConnection, which is how
        // requests share one session.
        CookieHandler.setDefault(new CookieManager());
    }

    private Http() {
    }

    public static String get(String path) throws IOException {
        return send("GET", path, null, null);
    }

    /** POST of form fields, given as name, value, name, value... */
    public static String form(String path, String... fields) throws IOException {
        StringBuilder body = new StringBuilder();
        // fields alternate name and value, and only values are URL-encoded. For example, form(p,
        // "a", "x y") sends a=x+y. An odd count overruns the array.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return send("POST", path, "application/x-www-form-urlencoded", body.toString());
    }

    /** POST of a JSON body: a String goes as it is, anything else is written as JSON */
    public static String post(String path, Object body) throws IOException {
        // A String is sent verbatim, which suits JSON text that is already built.
        return send("POST", path, "application/json;charset=UTF-8",
                body instanceof String ? (String) body : JSON.writeValueAsString(body));
    }

    /** POST multipart/form-data: one file (part name, file name, text), then form fields as name, value... */
    public static String upload(String path, String part, String fileName, String text, String... fields) throws IOException {
        // The boundary comes from nanoTime and the file text is not escaped, so the text must not
        // contain the boundary.
        String boundary = "----it" + System.nanoTime();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fields[i])
                    .append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
        }
        // The file part follows the field parts, and the closing boundary ends with "--".
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(part)
                .append("\"; filename=\"").append(fileName).append("\"\r\nContent-Type: text/xml\r\n\r\n").append(text)
                .append("\r\n--").append(boundary).append("--\r\n");
        return send("POST", path, "multipart/form-data; boundary=" + boundary, body.toString());
    }

    public static JsonNode json(String text) throws IOException {
        return JSON.readTree(text);
    }

    public static String query(Map<String, String> params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // The first entry gets "?" and the rest "&". An empty map gives an empty string.
            query.append(query.length() == 0 ? "?" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private static String send(String method, String path, String type, String body) throws IOException {
        // path is appended directly to BASE, so it must start with "/".
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // For errors the body is in the error stream, which can be null, hence the null check.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        // The reply is decoded as UTF-8 whatever charset the server declares.
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        if (status >= 400) {
            // The message includes "HTTP <status>", which callers such as ControlsIT match on.
            throw new IOException(method + " " + path + ": HTTP " + status + "\n" + text);
        }
        return text;
    }
}
