package com.melritec.nsh;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.CodeUtils;

/**
 * HTTP fetches made on behalf of native code, each on a pooled worker
 * thread and keyed by the id native code gave it.
 *
 * The response head crosses the JNI boundary exactly once, when it is
 * complete, and the body then arrives as raw bytes, in chunks.
 */
final class Net {

    /**
     * Offered to a call's body queue to say that a streamed request body
     * has ended. Every real chunk is some other byte array.
     */
    private static final byte[] END = new byte[0];

    /**
     * A cached pool starts a new thread whenever no worker is idle. A fetch waiting on its
     * streamed body or a slow read therefore never holds up another fetch.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(
            runnable -> CodeUtils.newDaemonThread(runnable, "nsh-net", true));

    /**
     * A call is listed from fetch until its worker's finally block removes it, or until cancel
     * removes it first. send, finish, pause and cancel do nothing for a key that is not listed.
     */
    private static final ConcurrentHashMap<Long, Call> ACTIVE = new ConcurrentHashMap<>();

    /**
     * State shared between the thread native code calls in on and the call's worker thread.
     */
    public static final class Call {
        final long key;
        /**
         * Unbounded queue: chunks sent before the worker reaches its body loop wait here, and any
         * queued after END are never written.
         */
        final LinkedBlockingQueue<byte[]> body = new LinkedBlockingQueue<>();

        /**
         * The open connection, published so [cancel] can close it out from
         * under a read the worker is blocked in.
         */
        volatile HttpURLConnection connection;

        /**
         * Volatile, so the worker's checks see a cancel without taking the lock.
         */
        volatile boolean cancelled;

        /**
         * Guarded by the call's monitor, like the waits on it.
         */
        private boolean paused;

        public Call(long key) {
            this.key = key;
        }

        /**
         * Returns at once unless paused. Cancel also ends the wait, so a cancelled call never
         * stays parked here.
         */
        public synchronized void awaitResumed() throws InterruptedException {
            while (paused && !cancelled) {
                wait();
            }
        }

        /**
         * The order matters: the flag is set first, then a paused worker is woken, then END frees
         * a worker blocked on the body queue, and last the disconnect breaks a blocked read or
         * write.
         */
        public synchronized void cancel() {
            cancelled = true;
            notifyAll();
            body.offer(END);
            HttpURLConnection connection = this.connection;
            if (connection != null) {
                connection.disconnect();
            }
        }

        public synchronized void setPaused(boolean paused) {
            this.paused = paused;
            notifyAll();
        }
    }

    /**
     * The call is listed before its task is queued, so send, finish, pause or cancel made as soon
     * as fetch returns will find it. A key that is already listed is replaced by the new call.
     */
    public static void fetch(long key, String method, String url,
                      String[] headers, byte[] body, boolean streamBody,
                      boolean followRedirect) {
        Call call = new Call(key);
        ACTIVE.put(key, call);
        POOL.execute(() -> run(call, method, url, headers, body, streamBody, followRedirect));
    }

    /**
     * Queues one chunk of a streamed request body; the worker that [run]
     * runs on takes it from [Call.body] and writes it.
     */
    public static void send(long key, byte[] chunk) {
        Call call = ACTIVE.get(key);
        if (call != null) {
            // LinkedBlockingQueue rejects a null chunk with a NullPointerException.
            call.body.offer(chunk);
        }
    }

    /** Ends a streamed request body. */
    public static void finish(long key) {
        Call call = ACTIVE.get(key);
        if (call != null) {
            call.body.offer(END);
        }
    }

    /** Gates whether the worker forwards response data to native code. */
    public static void pause(long key, boolean paused) {
        Call call = ACTIVE.get(key);
        if (call != null) {
            call.setPaused(paused);
        }
    }

    /**
     * Stops a fetch, whether or not its response has started. A read the
     * worker is blocked in returns at once once its connection is closed.
     */
    public static void cancel(long key) {
        // Removed before cancelling, so send, finish or pause arriving afterwards for this key are
        // ignored.
        Call call = ACTIVE.remove(key);
        if (call != null) {
            call.cancel();
        }
    }

    /** Reads a stream until it has nothing more to give, then closes it. */
    public static byte[] readAll(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * 64 KiB, the most any single nativeData call carries.
     */
    private static final int CHUNK = 64 * 1024;

    private static void run(Call call, String method, String url,
                            String[] headers, byte[] body, boolean streamBody,
                            boolean followRedirect) {
        long key = call.key;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Published before the cancelled check. A cancel that lands after this line either
            // sees the connection and disconnects it, or is caught by the check.
            call.connection = connection;
            if (call.cancelled) {
                return;
            }
            // When the caller turns redirects off, the redirect response
            // itself is what Head reports.
            connection.setInstanceFollowRedirects(followRedirect);
            connection.setRequestMethod(method);
            // 30 s to connect, then up to 60 s for each read.
            connection.setConnectTimeout(30_000);
            connection.setReadTimeout(60_000);
            // Headers come flat as name, value pairs. A trailing name with no value is skipped,
            // and an empty array adds nothing.
            for (int i = 0; i + 1 < headers.length; i += 2) {
                connection.addRequestProperty(headers[i], headers[i + 1]);
            }

            if (streamBody) {
                // Chunked streaming: the bytes leave as we write them, so the
                // whole body never sits here.
                connection.setDoOutput(true);
                // A chunk length of 0 asks for the default chunk size.
                connection.setChunkedStreamingMode(0);
                try (OutputStream out = connection.getOutputStream()) {
                    while (true) {
                        // Tells native code, before each take, that the next
                        // chunk is wanted.
                        nativeBodyWanted(key);
                        byte[] chunk = call.body.take();
                        // END is matched by identity. An empty array passed to send is a different
                        // object, so it is written as zero bytes and does not end the body.
                        if (chunk == END || call.cancelled) {
                            break;
                        }
                        out.write(chunk);
                        out.flush();
                    }
                }
            } else if (body != null) {
                connection.setDoOutput(true);
                // Content-Length is set to body.length, so an empty array sends Content-Length: 0.
                // A null body with streamBody off sends no body at all.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }

            if (call.cancelled) {
                return;
            }

            // Sends the request if it has not gone yet, and blocks until the status line arrives.
            int status = connection.getResponseCode();
            ArrayList<String> responseHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry :
                    connection.getHeaderFields().entrySet()) {
                // The entry with a null key holds the status line, not a header.
                if (entry.getKey() == null) {
                    continue;
                }
                for (String value : entry.getValue()) {
                    // The same flat name, value layout as the request headers. A header that
                    // repeats gives one pair per value.
                    responseHeaders.add(entry.getKey());
                    responseHeaders.add(value);
                }
            }
            String finalUrl = connection.getURL().toString();
            // redirected is true only when the final URL string differs from the requested one.
            // With redirects off, it stays as requested.
            nativeHead(key, status, finalUrl, !finalUrl.equals(url),
                    responseHeaders.toArray(new String[0]));

            // A 4xx or 5xx body is read from the error stream. That stream can be null when there
            // is no body, and then only nativeEnd follows the head.
            InputStream stream = status >= 400
                    ? connection.getErrorStream()
                    : connection.getInputStream();
            if (stream != null) {
                try (InputStream in = stream) {
                    byte[] chunk = new byte[CHUNK];
                    int n;
                    while (true) {
                        // A paused response waits here until it is resumed
                        // or cancelled.
                        call.awaitResumed();
                        if (call.cancelled || (n = in.read(chunk)) < 0) {
                            break;
                        }
                        // The chunk array is reused on the next read, so
                        // native code gets an exact-length copy.
                        if (n > 0) {
                            nativeData(key, Arrays.copyOf(chunk, n));
                        }
                    }
                }
            }
            // After a cancel, neither nativeEnd nor nativeFail is sent. The disconnect in cancel
            // usually surfaces as an exception that the catch below swallows.
            if (!call.cancelled) {
                nativeEnd(key);
            }
        } catch (Exception e) {
            if (!call.cancelled) {
                // Uses the message, or the exception's own string when it has no message. A
                // malformed URL, an unknown method or a timeout all end up here.
                nativeFail(key, String.valueOf(e.getMessage() != null
                        ? e.getMessage() : e));
            }
        } finally {
            // Runs whether the call ended, failed or was cancelled, so the key is never left
            // listed.
            ACTIVE.remove(key, call);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * All of these are called on the worker thread.
     */
    public static native void nativeHead(long key, int status, String url, boolean redirected,
                                  String[] headers);
    public static native void nativeData(long key, byte[] data);
    public static native void nativeEnd(long key);
    public static native void nativeFail(long key, String message);
    public static native void nativeBodyWanted(long key);

    private Net() {}
}
