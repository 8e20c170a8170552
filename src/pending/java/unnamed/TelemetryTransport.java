package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;

import com.taptap.lite.R;
import com.taptap.lite.host.AppHost;
import com.taptap.lite.telemetry.TelemetryNative;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

/**
 * Each constructor gives source, state and host a different type. Each method casts them to the
 * types set by its matching constructor, so a method used on an instance built by another
 * constructor fails the cast.
 */
public final class TelemetryTransport implements TelemetryEndpoint, GameRuntime {

    /**
     * Volatile so the double-checked lock in getInstance never publishes a half-built instance.
     */
    public static volatile TelemetryTransport instance;
    public static final Object LOCK = new Object();
    public static final RetryAction RETRY_ACTION = new RetryAction(0, -9223372036854775807L);
    public static final RetryAction STOP_ACTION = new RetryAction(2, -9223372036854775807L);
    public static final RetryAction FATAL_ACTION = new RetryAction(3, -9223372036854775807L);
    public final Object source;
    public Object state;

    public Object host;

    /**
     * Wraps the runtime's session and request; cancel() forwards to the runtime itself.
     */
    public TelemetryTransport(GameRuntime runtime) {
        this.source = runtime;
        this.state = ResourceUtils2.toWrapper(runtime.getSession());
        DataSink sink = runtime.getRequest();
        Intrinsics.checkNotNullParameter(sink, "<this>");
        this.host = new BufferedSinkImpl(sink);
    }

    /**
     * Only the first call's context is used. Later calls return the same instance whatever context
     * they pass.
     */
    public static TelemetryTransport getInstance(Context context)
    {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new TelemetryTransport(context);
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the caller's context. The set holds discovered
     * initializer classes and the map caches created components.
     */
    public TelemetryTransport(Context context) {
        this.host = context.getApplicationContext();
        this.state = new HashSet<>();
        this.source = new HashMap();
    }

    public TelemetryTransport() {
        CodecParameterListener listener = CodecParameterListener.DEFAULT;
        this.state = new HashSet<>();
        this.source = listener;
    }

    public TelemetryTransport(AudioProcessorStage... stages) {
        SilenceSkipper silenceSkipper = new SilenceSkipper();
        SpeedPitchProcessor speedPitch = new SpeedPitchProcessor();
        // Speed and pitch start at 1.0, so audio passes through unchanged until they are set.
        speedPitch.speed = 1.0F;
        speedPitch.pitch = 1.0F;
        AudioFormatInfo notSet = AudioFormatInfo.NOT_SET;
        speedPitch.pendingInputFormat = notSet;
        speedPitch.pendingOutputFormat = notSet;
        speedPitch.inputFormat = notSet;
        speedPitch.outputFormat = notSet;
        speedPitch.outputBuffer = speedPitch.buffer = AudioProcessorStage.EMPTY_BUFFER;
        speedPitch.pendingSampleRate = -1;
        // The given stages come first, followed by the two built-in processors.
        this.source = new AudioProcessorStage[stages.length + 2];
        System.arraycopy(stages, 0, this.source, 0, stages.length);
        this.state = silenceSkipper;
        this.host = speedPitch;
        ((AudioProcessorStage[]) this.source)[stages.length] = silenceSkipper;
        ((AudioProcessorStage[]) this.source)[stages.length + 1] = speedPitch;
    }

    public TelemetryTransport(String loaderName) {
        this(new ExecutorWrapper(
                Executors.newSingleThreadExecutor(new NamedThreadFactory(2, "ExoPlayer:Loader:".concat(loaderName))),
                new ExecutorReleaser()));
    }

    public TelemetryTransport(ReleasableExecutor executor) {
        this.source = executor;
    }

    /**
     * The input is only checked for null; it is not stored.
     */
    public TelemetryTransport(Matcher matcher, CharSequence input) {
        Intrinsics.checkNotNullParameter(input, "input");
        this.source = matcher;
        this.state = new MatchGroupSet(this);
    }

    public TelemetryTransport(ServiceOwner owner, Context context, String name) {
        this.source = owner;
        this.host = context;
        this.state = name;
    }

    public TelemetryTransport(ArrayDeque pendingLines, BufferedReader reader) {
        this.state = pendingLines;
        this.source = reader;
    }

    public TelemetryTransport(long firstValue, long secondValue, long thirdValue, int kind, boolean enabled,
                              int firstCount, int secondCount, byte[] head, byte[] body, byte[] tail) {
        this.source = new long[3];
        int[] layout = new int[10];
        this.state = layout;
        ((long[]) this.source)[0] = firstValue;
        ((long[]) this.source)[1] = secondValue;
        ((long[]) this.source)[2] = thirdValue;
        layout[0] = kind;
        layout[1] = enabled ? 1 : 0;
        layout[2] = firstCount;
        layout[3] = secondCount;
        // The three arrays are packed into one buffer; layout keeps each part's offset and length.
        byte[] combined = new byte[head.length + body.length + tail.length];
        this.host = combined;
        System.arraycopy(head, 0, combined, 0, head.length);
        // For example, head 3, body 5 and tail 2 bytes give offsets 0, 3, 8, lengths 3, 5, 2 and a
        // 10-byte buffer.
        layout[4] = 0;
        layout[5] = head.length;
        int offset = head.length;
        System.arraycopy(body, 0, combined, offset, body.length);
        layout[6] = offset;
        layout[7] = body.length;
        int tailOffset = offset + body.length;
        System.arraycopy(tail, 0, combined, tailOffset, tail.length);
        layout[8] = tailOffset;
        layout[9] = tail.length;
    }

    /**
     * Endpoint and configKey are read under the host lock, so both come from the same config.
     * matchesTarget later compares against them.
     */
    public TelemetryTransport(AppHost appHost) {
        this.host = appHost;
        synchronized (appHost.lock) {
            AppConfig2 config = appHost.getConfig();
            this.source = config.endpoint;
            this.state = config.configKey;
        }
    }

    /**
     * The context is held weakly, so this object does not keep it alive. Device-id changes are
     * delivered through a handler on the owner's looper.
     */
    public TelemetryTransport(DeviceContextHost owner, Context context) {
        this.host = owner;
        this.source = new WeakReference<>(context);
        DeviceIdListener listener = new DeviceIdListener(this);
        this.state = listener;
        HandlerWrapper handler = owner.handlerFactory.create(owner.handlerLooper, null);
        context.registerDeviceIdChangeListener(new HandlerExecutor(handler, 1), listener);
    }

    /**
     * Does nothing if the host config no longer matches this instance's endpoint and key.
     */
    @Override
    public void cancelAll() {
        ArrayList list;
        synchronized (((AppHost) this.host).lock)
        {
            if (!matchesTarget(((AppHost)this.host).getConfig())) {
                return;
            }
            AppHost appHost = ((AppHost)this.host);
            // Bumping the generation happens in the same locked block that takes the pending
            // calls.
            appHost.generation += 1;
            ((AppHost)this.host).getClass();
            list = new ArrayList(((AppHost)this.host).pendingCalls);
            ((AppHost)this.host).pendingCalls.clear();
        }
        // Calls are cancelled outside the lock. A RuntimeException from one call is ignored, so
        // the rest are still cancelled.
        int i = 0;
        int j = list.size();
        for (;;)
        {
            if (i >= j) {
                break;
            }
            Object item = list.get(i);
            i++;

            HttpResult call = (HttpResult) item;
            try
            {
                call.cancel();
            }
            catch (RuntimeException ignored) {}
        }
    }

    /**
     * True only while the config still matches and canSend accepts the endpoint with the current
     * consent and cancel flags.
     */
    @Override
    public boolean available()
    {
        synchronized (((AppHost) this.host).lock)
        {
            AppConfig2 config = ((AppHost)this.host).getConfig();
            if (matchesTarget(config))
            {
                if (TelemetryEndpoint.canSend(config.endpoint, ((AppHost)this.host).consentGranted, ((AppHost)this.host).cancelled)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only /v1/events and /v1/evaluations are accepted; any other path throws UNSUPPORTED.
     */
    @Override
    public TimedEvent post(String path, String contentType, final byte[] payload) throws AnalyticsException {
        AppConfig2 config;
        JSONObject body;
        int requestTag;
        int generation;
        if ("/v1/events".equals(path))
        {
            // Payload must be 1 to 262144 bytes (256 KiB); null or empty is rejected too.
            if ((payload == null) || (payload.length == 0) || (payload.length > 262144L)) {
                throw ErrorFactory.error("INVALID_PAYLOAD");
            }
            // Checked in this order: cancelled, consent, config match, then canSend. A canSend
            // failure reports CONSENT_REQUIRED when consent is missing, otherwise UNSUPPORTED.
            synchronized (((AppHost) this.host).lock)
            {
                if (((AppHost)this.host).cancelled) {
                    throw ErrorFactory.error("CANCELLED");
                }
                if (!((AppHost)this.host).consentGranted) {
                    throw ErrorFactory.error("CONSENT_REQUIRED");
                }
                config = ((AppHost)this.host).getConfig();
                if (!matchesTarget(config)) {
                    throw ErrorFactory.error("CANCELLED");
                }

                if (!TelemetryEndpoint.canSend(config.endpoint, ((AppHost)this.host).consentGranted, ((AppHost)this.host).cancelled)) {
                    throw ErrorFactory.error(((AppHost)this.host).consentGranted ? "UNSUPPORTED" : "CONSENT_REQUIRED");
                }
                // Tag and generation are copied under the lock and passed with the request,
                // because the request itself runs without the lock.
                requestTag = ((AppHost)this.host).requestTag;
                generation = ((AppHost)this.host).generation;
            }
            // The caller's path is replaced by endpoint plus path, and that full URL must pass
            // isAllowedUrl.
            path = CodeUtils.appendTwo(new StringBuilder(), config.endpoint, "/v1/events");
            if (!AppHost.isAllowedUrl(config, path)) {
                throw ErrorFactory.error("UNSUPPORTED");
            }
            ((AppHost)this.host).getClass();
            ((AppHost)this.host).getClass();

            RequestOutcome outcome = AppHost.postEvents((AppHost)this.host, config, path, payload, requestTag, generation);

            // A non-null result from the outcome is returned as is, and the status is ignored.
            if (outcome.result != null) {
                return outcome.result;
            }
            int status = outcome.status;
            body = outcome.body;
            boolean accepted;
            Object code;
            JSONObject data;
            // Accepted only for status 200 with string code "OK", a string message and a data
            // object whose accepted is Boolean TRUE.
            if (status == 200 && body != null && (code = body.opt("code")) instanceof String && "OK".equals(code)
                    && body.opt("message") instanceof String && (data = body.optJSONObject("data")) != null
                    && Boolean.TRUE.equals(data.opt("accepted"))) {
                accepted = true;
            } else {
                accepted = false;
            }

            status = outcome.status;

            long retryDelay = outcome.retryDelay;
            TelemetryNative.ensureLoaded();
            final long[] out = new long[2];
            TimedEvent result;
            // Native kinds 0 to 4 map to codes 1, 2, 5, 6 and 8. A non-zero return or any other
            // kind gives code 8.
            int k = TelemetryNative.analyticsClassify(status, accepted, retryDelay, out);
            if (k != 0) {
                result = TimedEvent.fromCode(8);
            } else {
                int kind = (int)out[0];
                if (kind == 0)
                    result = new TimedEvent(1, out[1], null);
                else if (kind == 1)
                    result = new TimedEvent(2, out[1], null);
                else if (kind == 2)
                    result = new TimedEvent(5, out[1], null);
                else if (kind == 3)
                    result = new TimedEvent(6, out[1], null);
                else if (kind == 4)
                    result = new TimedEvent(8, out[1], null);
                else
                    result = TimedEvent.fromCode(8);
            }
            // On success the delay is dropped and the response body is attached.
            if (result.code == 1)
                return new TimedEvent(result.code, 0L, outcome.body);
            return result;
        }

        if (!"/v1/evaluations".equals(path)) {
            throw ErrorFactory.error("UNSUPPORTED");
        }

        if ((payload == null) || (payload.length == 0) || (payload.length > 262144L)) {
            throw ErrorFactory.error("INVALID_PAYLOAD");
        }
        synchronized (((AppHost) this.host).lock)
        {
            if (((AppHost)this.host).cancelled) {
                throw ErrorFactory.error("CANCELLED");
            }
            if (!((AppHost)this.host).consentGranted) {
                throw ErrorFactory.error("CONSENT_REQUIRED");
            }
            config = ((AppHost)this.host).getConfig();
            if (!matchesTarget(config)) {
                throw ErrorFactory.error("CANCELLED");
            }

            if (!TelemetryEndpoint.canSend(config.endpoint, ((AppHost)this.host).consentGranted, ((AppHost)this.host).cancelled)) {
                throw ErrorFactory.error(((AppHost)this.host).consentGranted ? "UNSUPPORTED" : "CONSENT_REQUIRED");
            }
            requestTag = ((AppHost)this.host).requestTag;
            generation = ((AppHost)this.host).generation;
        }
        path = CodeUtils.appendTwo(new StringBuilder(), config.endpoint, "/v1/evaluations");
        if (!AppHost.isAllowedUrl(config, path)) {
            throw ErrorFactory.error("UNSUPPORTED");
        }

        RequestOutcome outcome = AppHost.postEvaluations((AppHost)this.host, config, path, payload, requestTag, generation);

        if (outcome.result != null) {
            return outcome.result;
        }

        int status = outcome.status;
        body = outcome.body;
        long retryDelay = outcome.retryDelay;
        // A 200 with a malformed body gives code 7. Only a data object is passed on as the result.
        if (status == 200)
        {
            if (body != null)
            {
                if (!"OK".equals(body.opt("code"))) {
                    return TimedEvent.fromCode(7);
                }

                if (!(body.opt("message") instanceof String)) {
                    return TimedEvent.fromCode(7);
                }
                JSONObject data = body.optJSONObject("data");
                if (data != null) {
                    return new TimedEvent(1, 0L, data);
                }

                return TimedEvent.fromCode(7);
            }

            return TimedEvent.fromCode(7);
        }

        // 400 and 415 give 5, 401 and 403 give 3, 408 gives 9, and 413 gives 6.
        if (status == 400) {
            return TimedEvent.fromCode(5);
        }
        if (status == 401) {
            return TimedEvent.fromCode(3);
        }
        if (status == 415) {
            return TimedEvent.fromCode(5);
        }
        if (status == 403) {
            return TimedEvent.fromCode(3);
        }
        if (status == 408) {
            return TimedEvent.fromCode(9);
        }
        if (status == 413) {
            return TimedEvent.fromCode(6);
        }
        // Only 429 and 5xx carry the server's retry delay; every other status gives 7.
        if ((status == 429) || ((status >= 500) && (status <= 599))) {
            return new TimedEvent(2, retryDelay, null);
        }

        return TimedEvent.fromCode(7);
    }

    /**
     * Cancels without interrupting. Throws NullPointerException if no task was started.
     */
    public void  disable()
    {
        LoaderTask task = (LoaderTask) this.state;
        task.getClass();
        task.cancel(false);
    }

    /**
     * This instance is tied to the endpoint and key captured at construction. A changed config
     * makes requests fail as CANCELLED.
     */
    public boolean matchesTarget(AppConfig2 config)
    {
        return AppHost.sameValue((String) this.source, config.endpoint)
                && AppHost.sameValue((String) this.state, config.configKey);
    }

    /**
     * A null bundle does nothing. Only entries whose value equals the startup marker string and
     * whose class implements ComponentProvider are registered.
     */
    public void discoverInitializers(Bundle bundle) {
        HashSet initializers = (HashSet) this.state;
        String string =  ((Context)this.host).getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                HashSet set = new HashSet();
                for (String str : bundle.keySet()) {
                    if (string.equals(bundle.getString(str, null))) {
                        Class<ComponentProvider> c = ComponentProvider.class;
                        Class c1 = Class.forName(str);
                        if (c.isAssignableFrom(c1)) {
                            initializers.add(c1);
                        }
                    }
                }

                // Every class collected so far is initialized, including ones found by earlier
                // calls. Cached ones return at once.
                for (Class c : (HashSet<Class>) initializers) {
                    initialize(c, set);
                }
            } catch (ClassNotFoundException e) {
                // A class named in the bundle that cannot be loaded is rethrown wrapped.
                throw new PlayerTimeoutException(e);
            }
        }
    }

    /**
     * The set holds the classes on the current dependency path. Meeting one again means a cycle
     * and throws IllegalStateException.
     */
    public Object initialize(Class c, HashSet set) {
        HashMap initialized = (HashMap) this.source;
        boolean z = CommonUtils3.isTraceEnabled();
        try  {
            if (z) {
                Trace.beginSection(CommonUtils3.sectionName(c.getSimpleName()));
            }
            if (set.contains(c)) {
                String str = "Cannot initialize " + c.getName() + ". Cycle detected.";
                throw new IllegalStateException(str);
            }
            Object o;
            if (initialized.containsKey(c)) {
                o = initialized.get(c);
            } else {
                set.add(c);
                try {
                    ComponentProvider pk = (ComponentProvider) c.getDeclaredConstructor(null).newInstance(null);
                    List list = pk.getItems();
                    if (!list.isEmpty()) {
                        // Dependencies are created before this component, so create() sees them
                        // already in the map.
                        for (Class component : (List<Class>) list) {
                            if (!initialized.containsKey(component)) {
                                initialize(component, set);
                            }
                        }
                    }
                    // Only after create succeeds is the class taken off the path and cached; later
                    // requests return the same object.
                    o = pk.create((Context)this.host);
                    set.remove(c);
                    initialized.put(c, o);
                } catch (Throwable e) {
                    throw new PlayerTimeoutException(e);
                }
            }
            return o;
        } finally {
            Trace.endSection();
        }
    }

    @Override
    public void cancel() {
        ((GameRuntime)this.source).cancel();
    }

    @Override
    public Source getSession() {
        return (BufferedSourceImpl) this.state;
    }

    @Override
    public DataSink getRequest() {
        return (BufferedSinkImpl) this.host;
    }

    /**
     * The group list is created on first call and reused after that.
     */
    public List getProcessors() {
        if ((MatcherGroupList) this.host == null) {
            this.host = new MatcherGroupList(this);
        }
        MatcherGroupList groups = (MatcherGroupList) this.host;
        Intrinsics.checkNotNull(groups);
        return groups;
    }

    /**
     * Calling this repeatedly does not skip lines, because the current line stays in host until
     * next() takes it.
     */
    public boolean hasNextLine() throws IOException {
        ArrayDeque queue = (ArrayDeque) this.state;
        if ((String) this.host == null) {
            // Queued lines are returned first, as they are, without trimming.
            if (!queue.isEmpty()) {
                String s = (String) queue.poll();
                s.getClass();
                this.host = s;
                return true;
            }
            String trimmed;
            // Reader lines are trimmed, and blank ones are skipped. End of input returns false.
            do {
                String line = ((BufferedReader) this.source).readLine();
                this.host = line;
                if (line == null) {
                    return false;
                }
                trimmed = ((String) this.host).trim();
                this.host = trimmed;
            } while (trimmed.isEmpty());
        }
        return true;
    }

    public boolean isStarted() {
        return (LoaderTask) this.state != null;
    }

    /**
     * Throws NoSuchElementException once both queue and reader are exhausted.
     */
    public String next() throws IOException {
        if (!hasNextLine()) {
            throw new NoSuchElementException();
        }
        String line = (String) this.host;
        this.host = null;
        return line;
    }

    /**
     * Cancels the running task, if any, optionally notifies the callback on the executor and
     * releases the executor.
     */
    public void release(ReleaseListener releaseCallback) {
        ReleasableExecutor executor = (ReleasableExecutor) this.source;
        LoaderTask task = (LoaderTask) this.state;
        if (task != null) {
            task.cancel(true);
        }
        if (releaseCallback != null) {
            // The callback is submitted before release() is called on the executor.
            executor.execute(new TaskRunnable3(releaseCallback, 19));
        }
        executor.release();
    }

    public void removeCodec(MediaCodec mediaCodec) {
        // The controller is told only if the codec was in the set.
        if (((HashSet) this.state).remove(mediaCodec)) {
            LoudnessCodecController controller = (LoudnessCodecController) this.host;
            if (controller != null) {
                controller.removeMediaCodec(mediaCodec);
            }
        }
    }

    /**
     * Closes any old controller first. Codecs the new controller refuses are dropped from the set.
     */
    public void resetController(int sessionId) {
        LoudnessCodecController current = (LoudnessCodecController) this.host;
        if (current != null) {
            current.close();
            this.host = null;
        }
        LoudnessCodecController controller = LoudnessControllers.create(sessionId, new LoudnessListener(this));
        this.host = controller;
        Iterator iterator = ((HashSet) this.state).iterator();
        while (iterator.hasNext()) {
            if (!controller.addMediaCodec((MediaCodec) iterator.next())) {
                iterator.remove();
            }
        }
    }

    public void start(Stoppable stoppable, LoadCallback listener, int mode) {
        // Throws NullPointerException if the calling thread has no Looper.
        Looper looper = Looper.myLooper();
        looper.getClass();
        this.host = null;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        LoaderTask s = new LoaderTask(this, looper, stoppable, listener, mode, elapsedRealtime);
        // Only one task may run at a time; starting again while one is set fails this check.
        Checks.checkState((LoaderTask) this.state == null);
        this.state = s;
        s.start();
    }
}
