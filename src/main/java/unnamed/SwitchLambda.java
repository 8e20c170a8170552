/*
 * Runs one of several unrelated two-argument callbacks, chosen by the kind code given at
 * construction. Kind 0 joins coroutine context elements into a comma-separated string during a
 * fold, kinds 2 and 3 combine two contexts with plus, and kind 1 returns its Boolean argument.
 * Kind 6 records an intentional child kill, and kinds 8 and 9 pass true to the callback in the
 * second argument. Kind 5 sends a cloud save HTTP request described by a JSON string for a
 * LiteCloudSaveSession and returns the built response. Any other kind returns null.
 */
package unnamed;

import android.content.Context;

import com.taptap.game.launcher.bean.FullPackResponse;
import com.taptap.lite.game.LiteCloudSaveSession;
import com.taptap.lite.host.AbnormalExitCollector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.CoroutineContext;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public final class SwitchLambda implements Function2 {
    /**
     * Selects the branch taken in invoke and stays fixed for the life of the instance.
     */
    public final int what;

    public SwitchLambda(int kind) {
        this.what = kind;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.what) {
            case 0:
                String acc = (String) obj;
                CoroutineContext element = (CoroutineContext) obj2;
                Intrinsics.checkNotNullParameter(acc, "acc");
                Intrinsics.checkNotNullParameter(element, "element");
                // The first element is written without a separator, so folding A and then B from a
                // zero-length accumulator gives "A" and then "A, B".
                return acc.length() == 0 ? element.toString() : acc + ", " + element;
            case 1:
                Boolean bool = (Boolean) obj;
                bool.booleanValue();
                return bool;
            case 2:
                return ((CoroutineContext) obj).plus((CoroutineContext) obj2);
            case 3:
                return ((CoroutineContext) obj).plus((CoroutineContext) obj2);
            case 5:
                try {
                    LiteCloudSaveSession session = (LiteCloudSaveSession) obj;
                    JSONObject descriptor = new JSONObject((String) obj2);
                    // The method defaults to GET and is upper-cased, so the POST and PUT checks
                    // below match whatever case the descriptor uses.
                    String method = descriptor.optString("method", "GET").toUpperCase(Locale.ROOT);
                    String url = descriptor.optString("url");
                    HttpUrl parsedUrl = null;
                    try {
                        // HttpUrl.get throws on malformed input. The exception is swallowed so
                        // that a missing or bad url ends in the same IOException below.
                        parsedUrl = HttpUrl.get(url);
                    } catch (IllegalArgumentException e) {
                        // an unparsable url is rejected below
                    }
                    if (parsedUrl == null) {
                        throw new IOException("cloud save request has no usable url");
                    }
                    // only plain https urls are accepted
                    if (!Intrinsics.areEqual(parsedUrl.scheme(), "https") || parsedUrl.username().length() > 0 || parsedUrl.fragment() != null) {
                        throw new IOException("cloud save request refused a non-https url");
                    }
                    // The timeout defaults to 45 s and is clamped to the range 1 s to 10 min, so
                    // 500 becomes 1000 and 900000 becomes 600000. The same value is used for the
                    // call, connect, read and write timeouts.
                    long timeoutMs = RangesKt.coerceIn(descriptor.optLong("timeoutMs", 45000L), 1000L, 600000L);
                    // Building from newBuilder gives a separate client, so these per-request
                    // timeouts leave the shared CloudSaveHttp.client unchanged.
                    OkHttpClient.Builder clientBuilder = CloudSaveHttp.client.newBuilder();
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    clientBuilder.callTimeout(timeoutMs, unit);
                    clientBuilder.connectTimeout(timeoutMs, unit);
                    clientBuilder.readTimeout(timeoutMs, unit);
                    clientBuilder.writeTimeout(timeoutMs, unit);
                    OkHttpClient client = clientBuilder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(parsedUrl);
                    JSONObject headers = descriptor.optJSONObject("headers");
                    if (headers != null) {
                        Iterator<String> keys = headers.keys();
                        while (keys.hasNext()) {
                            String name = keys.next();
                            String value = headers.optString(name);
                            // Headers with an empty value are skipped. header() replaces any
                            // earlier value set under the same name.
                            if (value.length() > 0) {
                                requestBuilder.header(name, value);
                            }
                        }
                    }
                    String uploadFile = descriptor.optString("uploadFile");
                    String body = descriptor.optString("body");
                    JSONObject headerJson = descriptor.optJSONObject("headers");
                    MediaType contentType = null;
                    if (headerJson != null) {
                        // The body media type is read only from the key spelled content-type in
                        // lower case. A header written with other casing is still sent, but it
                        // does not set the media type.
                        String contentTypeText = headerJson.optString("content-type");
                        if (contentTypeText != null) {
                            try {
                                contentType = MediaType.get(contentTypeText);
                            } catch (IllegalArgumentException e) {
                                // a malformed content type is sent without a media type
                            }
                        }
                    }
                    RequestBody requestBody;
                    // Only one body source is used: a file segment, an inline UTF-8 body, an empty
                    // body for POST and PUT, or no body for other methods. Giving both uploadFile
                    // and body is an error. A file upload needs an explicit non-negative
                    // uploadLength, because that field defaults to -1.
                    if (uploadFile.length() > 0) {
                        if (body.length() > 0) {
                            throw new IOException("descriptor has both body and uploadFile");
                        }
                        long uploadOffset = descriptor.optLong("uploadOffset", 0L);
                        long uploadLength = descriptor.optLong("uploadLength", -1L);
                        if (uploadOffset < 0L || uploadLength < 0L) {
                            throw new IOException("descriptor has no upload length");
                        }
                        requestBody = new FileSegmentRequestBody(new File(uploadFile), uploadOffset, uploadLength, contentType);
                    } else if (body.length() > 0) {
                        requestBody = RequestBody.create(contentType, body.getBytes(Charsets.UTF_8));
                    } else if (!method.equals("POST") && !method.equals("PUT")) {
                        requestBody = null;
                    } else {
                        requestBody = RequestBody.create(contentType, new byte[0]);
                    }
                    requestBuilder.method(method, requestBody);
                    Call call = client.newCall(requestBuilder.build());
                    // The cancel action is kept in session.cancelCallback while the call runs and
                    // is cleared in the finally block below.
                    SwitchAction cancelAction = new SwitchAction(call, 7);
                    session.cancelCallback = cancelAction;
                    // Here cancelAction is invoked at once. Any Throwable it raises is caught and
                    // turned into a failure result that is discarded, so execution still continues
                    // to execute below.
                    if (session.cancelFlag) {
                        // the session was cancelled before the call was registered
                        try {
                            cancelAction.invoke();
                        } catch (Throwable e) {
                            ResultKt.createFailure(e);
                        }
                    }
                    String result;
                    try {
                        Response response = call.execute();
                        try {
                            JSONObject responseHeaders = new JSONObject();
                            Headers headerList = response.headers();
                            // A case-insensitive set collapses names that differ only in case.
                            // Each name is written lower-cased with all its values joined by ", ",
                            // so two Set-Cookie lines become one set-cookie entry such as "a=1,
                            // b=2".
                            TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                            int size = headerList.size();
                            for (int i = 0; i < size; i++) {
                                names.add(headerList.name(i));
                            }
                            Set<String> nameSet = Collections.unmodifiableSet(names);
                            for (String name : nameSet) {
                                responseHeaders.put(name.toLowerCase(Locale.ROOT), String.join(", ", response.headers().values(name)));
                            }
                            // maxBytes defaults to 2097152 (2 MiB). It is passed to copyToFile for
                            // downloads and enforced by the read loop for in-memory bodies.
                            long maxBytes = descriptor.optLong("maxBytes", 2097152L);
                            String downloadFile = descriptor.optString("downloadFile");
                            if (downloadFile.length() > 0) {
                                CloudSaveHttp.copyToFile(response.body().byteStream(), new File(downloadFile), maxBytes);
                                // For a file download the returned body text is empty, because the
                                // data has gone to downloadFile.
                                result = CloudSaveHttp.buildResponse(response.code(), "", responseHeaders);
                            } else {
                                InputStream input = response.body().byteStream();
                                ByteArrayOutputStream output = new ByteArrayOutputStream();
                                byte[] buffer = new byte[65536];
                                long received = 0L;
                                while (true) {
                                    int read = input.read(buffer);
                                    if (read < 0) {
                                        break;
                                    }
                                    received += (long) read;
                                    // The limit is checked before the chunk is buffered. With the
                                    // default of 2097152, a 2097153-byte body throws.
                                    if (received > maxBytes) {
                                        throw new IOException("cloud save response exceeded maxBytes");
                                    }
                                    output.write(buffer, 0, read);
                                }
                                // The body is decoded as UTF-8 whatever charset the response
                                // declares.
                                result = CloudSaveHttp.buildResponse(response.code(), new String(output.toByteArray(), Charsets.UTF_8), responseHeaders);
                            }
                        } catch (Throwable e) {
                            // On failure the response is closed with the error attached and the
                            // error is rethrown. On success it is closed just after this try.
                            CloseableKt.closeFinally(response, e);
                            throw e;
                        }
                        response.close();
                    } finally {
                        // Cleared whether the request succeeds or fails, so the session stops
                        // holding this call.
                        session.cancelCallback = null;
                    }
                    return result;
                } catch (Throwable thrown) {
                    // Every Throwable, including checked IOException and JSON errors, passes
                    // through rethrow, so invoke need not declare them.
                    throw rethrow(thrown);
                }
            case 6:
                AbnormalExitCollector.recordIntentionalChildKill((Context) obj, (Integer) obj2);
                return Unit.INSTANCE;
            // Kinds 8 and 9 ignore the first argument and call the second with true.
            case 8:
                ((Function1) obj2).invoke(Boolean.TRUE);
                return Unit.INSTANCE;
            case 9:
                ((Function1) obj2).invoke(Boolean.TRUE);
                return Unit.INSTANCE;
        }
        // Kinds 4 and 7, and any other unlisted value, reach this return.
        return null;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception, checked or not,
        // propagates unchanged. The RuntimeException return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
