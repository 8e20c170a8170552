package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP side of the cloud-save engine's requests: the client each request's timeouts derive from, the download
 * into a file, and the response handed back to the engine as {status, body, headers}.
 */
public final class CloudSaveHttp {
    public static final OkHttpClient client = new OkHttpClient();

    /** Streams the body into the file; more than maxBytes fails the request, as the in-memory read does. */
    public static void copyToFile(InputStream input, File file, long maxBytes) throws IOException {
        try (InputStream in = input; FileOutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[65536];
            long received = 0L;
            int read;
            while ((read = in.read(buffer)) >= 0) {
                received += read;
                if (received > maxBytes) {
                    throw new IOException("cloud save response exceeded maxBytes");
                }
                output.write(buffer, 0, read);
            }
        }
    }

    public static String buildResponse(int status, String body, JSONObject headers) throws JSONException {
        JSONObject response = new JSONObject();
        response.put("status", status);
        response.put("body", body);
        response.put("headers", headers);
        return response.toString();
    }
}
