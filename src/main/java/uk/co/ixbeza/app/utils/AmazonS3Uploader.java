package uk.co.ixbeza.app.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads a file to a bucket with a browser-style form POST: the fields of the server-signed
 * policy first, then the file as the last part.
 */
public class AmazonS3Uploader {

    public interface UploaderCallbackInterface {
        void onFinish();
    }

    /**
     * Blocks until the bucket answers. A 2xx answer calls back onFinish (if a callback is given);
     * any other answer throws.
     */
    public static void postSocket(String url, Map<String, String> fields, InputStream data, long length, String key,
                                  String contentType, UploaderCallbackInterface callback) throws Exception {
        String boundary = "----upload" + UUID.randomUUID().toString().replace("-", "");
        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"\r\n\r\n")
                    .append(field.getValue() == null ? "" : field.getValue()).append("\r\n");
        }
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(key.substring(key.lastIndexOf('/') + 1)).append("\"\r\n")
                .append("Content-Type: ").append(contentType).append("\r\n\r\n");
        byte[] before = head.toString().getBytes("UTF-8");
        byte[] after = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // The bucket wants the whole length up front (no chunked upload).
            connection.setFixedLengthStreamingMode(before.length + length + after.length);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream out = connection.getOutputStream();
            out.write(before);
            byte[] buffer = new byte[FileUtils.BUFFER_SIZE];
            long remaining = length;
            int read;
            while (remaining > 0 && (read = data.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
                out.write(buffer, 0, read);
                remaining -= read;
            }
            out.write(after);
            out.close();

            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("Upload of " + key + " failed: HTTP " + code);
            }
        } finally {
            data.close();
            connection.disconnect();
        }
        if (callback != null) {
            callback.onFinish();
        }
    }
}
