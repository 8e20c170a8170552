/*
 * Combines several roles in one class, chosen per instance by kind: an OkHttp callback, a
 * ViewModel factory that calls a class's no-argument constructor reflectively, and static helpers
 * for paths, microsecond timestamps and performance reports. In the code here, kind affects only
 * onResponse, where 3 closes the response. fillPerformanceInfo reads optional fields from a Gson
 * element, turns any conversion failure into "absent", and writes normalized values into an
 * org.json object. A missing or non-positive interval falls back to a default.
 */
package unnamed;

import kotlin.Result;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.graphics.Path;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Trace;
import android.view.GestureDetector;
import android.view.Surface;
import android.view.ViewConfiguration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Response;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Call;
import okhttp3.Callback;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import kotlin.coroutines.CoroutineContext;
import kotlin.ResultKt;

public class PerformanceHelper implements Callback, CoroutineContext.Key, HttpSink, WebSocketSink, ViewModelProvider.Factory {
    public static PerformanceHelper secondaryInstance;
    public static PerformanceHelper primaryInstance;
    /**
     * Of the values here, only 3 changes behaviour, in onResponse.
     */
    public final int kind;

    public PerformanceHelper(int kind) {
        this.kind = kind;
    }

    /**
     * Returns false for every input, including null and empty text.
     */
    public boolean isEmptyText(CharSequence charSequence) {
        return false;
    }

    @Override
    public ViewModel create(Class modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        try {
            // getDeclaredConstructor also finds a non-public no-argument constructor, but
            // newInstance on one the caller cannot access throws IllegalAccessException, which is
            // wrapped below.
            Object newInstance = modelClass.getDeclaredConstructor().newInstance();
            Intrinsics.checkNotNullExpressionValue(newInstance, "{\n                modelC…wInstance()\n            }");
            return (ViewModel) newInstance;
        } catch (NoSuchMethodException e) {
            // Three failure cases are wrapped in a RuntimeException naming the class: no
            // no-argument constructor, an abstract class, or an inaccessible constructor.
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        } catch (InstantiationException e2) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e2);
        } catch (IllegalAccessException e3) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e3);
        } catch (InvocationTargetException e4) {
            // Passed on unchanged, without wrapping.
            throw sneakyThrow(e4);
        }
    }

    /**
     * Returns a path with a single straight segment from the start point to the end point.
     */
    public static Path buildPath(float startX, float startY, float endX, float endY) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        return path;
    }

    public static long nowMicros() {
        // nanoTime has an arbitrary origin, so these values are only useful as differences; the
        // conversion truncates to whole microseconds.
        return TimeUnit.NANOSECONDS.toMicros(System.nanoTime());
    }

    /**
     * Failures are ignored for every kind.
     */
    @Override
    public void onFailure(Call call, IOException iOException) {
    }

    private void handleCallFailure(Call call, IOException iOException) {
    }

    private void handleCallError(Call call, IOException iOException) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        switch (this.kind) {
            // Only kind 3 closes the response; every other kind returns without touching it.
            case 3:
                response.close();
                break;
            default:
                break;
        }
    }

    private void handleCallResponse(Call call, Response response) {
    }

    /**
     * startTime must be in epoch milliseconds, because it is compared with currentTimeMillis. Any
     * JSONException from put reaches the caller.
     */
    public static void fillPerformanceInfo(JSONObject jsonObject, JsonElement jsonElement, boolean useConfiguredInterval, long startTime) throws JSONException {
        Object memoryValue;
        Object fpsValue;
        Object jankValue;
        Object bigJankValue;
        Object intervalValue;
        // Taken once at entry, so cost_time measures up to the moment this method was called.
        long nowMillis = System.currentTimeMillis();
        // For a null, array or primitive element, every optional field is skipped and only
        // interval and cost_time are written.
        boolean isObject = jsonElement instanceof JsonObject;
        if (isObject) {
            try {
                JsonElement field = ((JsonObject) jsonElement).get("interval");
                intervalValue = JsonConverter.INSTANCE.fromJson(field, Long.class);
            } catch (Throwable th) {
                // A throwable from the lookup or the conversion becomes a Failure, and the check
                // below turns it into null, so a malformed value counts as absent.
                intervalValue = ResultKt.createFailure(th);
            }
            if (intervalValue instanceof Result.Failure) {
                intervalValue = null;
            }
        } else {
            intervalValue = null;
        }
        Long interval = (Long) intervalValue;
        // Zero and negative intervals count as absent.
        if (interval != null && interval.longValue() <= 0) {
            interval = null;
        }
        // Example: interval 5000 writes 5000. Interval 0 with useConfiguredInterval false writes
        // 15000. An absent interval with the flag true writes
        // InstantGamePerformanceStatistics.timeoutMillis.
        jsonObject.put("interval", interval != null ? interval.longValue() : useConfiguredInterval ? InstantGamePerformanceStatistics.timeoutMillis : 15000L);
        if (isObject) {
            try {
                JsonElement field = ((JsonObject) jsonElement).get("memory");
                memoryValue = JsonConverter.INSTANCE.fromJson(field, Float.class);
            } catch (Throwable th) {
                memoryValue = ResultKt.createFailure(th);
            }
            if (memoryValue instanceof Result.Failure) {
                memoryValue = null;
            }
        } else {
            memoryValue = null;
        }
        Float memory = (Float) memoryValue;
        // Memory and fps are written as given, with no range check.
        if (memory != null) {
            jsonObject.put("memory", Float.valueOf(memory.floatValue()));
        }
        if (isObject) {
            try {
                JsonElement field = ((JsonObject) jsonElement).get("fps");
                fpsValue = JsonConverter.INSTANCE.fromJson(field, Float.class);
            } catch (Throwable th) {
                fpsValue = ResultKt.createFailure(th);
            }
            if (fpsValue instanceof Result.Failure) {
                fpsValue = null;
            }
        } else {
            fpsValue = null;
        }
        Float fps = (Float) fpsValue;
        if (fps != null) {
            jsonObject.put("fps", Float.valueOf(fps.floatValue()));
        }
        if (isObject) {
            try {
                JsonElement field = ((JsonObject) jsonElement).get("jankFrames");
                jankValue = JsonConverter.INSTANCE.fromJson(field, Long.class);
            } catch (Throwable th) {
                jankValue = ResultKt.createFailure(th);
            }
            if (jankValue instanceof Result.Failure) {
                jankValue = null;
            }
        } else {
            jankValue = null;
        }
        Long jank = (Long) jankValue;
        if (jank != null) {
            long jankFrames = jank.longValue();
            // Negative counts are dropped and zero is kept; the value is written under the key
            // "jank", not "jankFrames".
            if (jankFrames < 0) {
                jank = null;
            }
            if (jank != null) {
                jsonObject.put("jank", jankFrames);
            }
        }
        if (isObject) {
            try {
                JsonElement field = ((JsonObject) jsonElement).get("bigJankFrames");
                bigJankValue = JsonConverter.INSTANCE.fromJson(field, Long.class);
            } catch (Throwable th) {
                bigJankValue = ResultKt.createFailure(th);
            }
            if (bigJankValue instanceof Result.Failure) {
                bigJankValue = null;
            }
        } else {
            bigJankValue = null;
        }
        Long bigJank = (Long) bigJankValue;
        if (bigJank != null) {
            long bigJankFrames = bigJank.longValue();
            // Same rule as jank, written under "big_jank".
            if (bigJankFrames < 0) {
                bigJank = null;
            }
            if (bigJank != null) {
                jsonObject.put("big_jank", bigJankFrames);
            }
        }
        long costMillis = nowMillis - startTime;
        // Example: with startTime 1000 ms after now, the difference is -1000, so cost_time is 0.
        if (costMillis < 0) {
            costMillis = 0;
        }
        jsonObject.put("cost_time", costMillis);
    }

    /**
     * The unchecked cast to T lets any throwable, checked ones included, leave without being
     * declared. The return type lets callers write "throw sneakyThrow(e)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
