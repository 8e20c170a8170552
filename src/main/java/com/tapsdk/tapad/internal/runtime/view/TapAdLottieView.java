/*
 * Lottie view that loads its animation from a url. setUrl bumps a generation counter and calls
 * fetchUrl, which sends a fixed set of urls through the shared JsonCache and hands others to a
 * separate task. JSON from local files, bundled assets or HTTPS is normalized by resolveKeyframes
 * and parsed in onJsonReady, which posts the composition in a CompositionTask. onCompositionReady
 * applies a composition. Each stage re-checks isCurrentLoad, so results for a superseded url are
 * dropped. The autoplay, autoPlayActive and compositionWasNull flags decide when updatePlayback
 * resumes or pauses the animation.
 */
package com.tapsdk.tapad.internal.runtime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.runtime.AssetFiles;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.plugin.ClickSourceUtils;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Request.Builder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CallableTask;
import unnamed.CompositionTask;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.JsonTask;
import unnamed.UrlTask;

public final class TapAdLottieView extends LottieAnimationView {

    /**
     * Static and shared by all instances, so views showing the same cached url share one download
     * and one stored string.
     */
    public static final JsonCache sharedCache = new JsonCache();
    public static final OkHttpClient httpClient;

    static {
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        // Connection failures are not retried by the client; downloadJson runs its own
        // three-attempt loop instead.
        b.retryOnConnectionFailure(false);
        b.connectTimeout(12L, TimeUnit.SECONDS);
        b.readTimeout(25L, TimeUnit.SECONDS);
        httpClient = new OkHttpClient(b);
    }

    /**
     * Defaults to true, so a newly loaded composition starts playing unless setAutoplay(false) was
     * called.
     */
    public volatile boolean autoplay = true;
    public volatile String currentUrl;
    // Incremented on every url change; loads started for an older value are dropped.
    public volatile long loadGeneration;
    // Once set, url changes and pending loads are ignored.
    public volatile boolean cancelled;

    /**
     * True while playback is wanted for the current composition. It is cleared on each url change,
     * by setAutoplay(false), and when updatePlayback finds a play-once animation already at its
     * end.
     */
    public volatile boolean autoPlayActive;

    /**
     * Set by setProgress when no composition was loaded at that moment. onCompositionReady reads
     * and clears it to decide whether to skip its start-frame reset.
     */
    public boolean compositionWasNull;

    public TapAdLottieView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public final void onCompositionReady(
            final String url,
            final long generation,
            final LottieComposition composition,
            final long parseMs
    ) {
        if (!isCurrentLoad(generation, url)) {
            return;
        }
        // The flag is read and cleared before setComposition, so it affects only this one
        // composition.
        boolean hadComp = compositionWasNull;
        compositionWasNull = false;
        setComposition(composition);
        // Without a pending setProgress, playback starts from the first frame in play direction.
        // For example, speed -1 starts at the max frame so reverse play has frames to run.
        if (!hadComp) {
            setFrame((int) (getSpeed() < 0 ? getMaxFrame() : getMinFrame()));
        }
        if (autoplay || autoPlayActive) {
            autoPlayActive = true;
            updatePlayback();
        }
        composition.getBounds().width();
        composition.getBounds().height();
    }

    public final boolean isCurrentLoad(long generation, String url) {
        // All three must hold: not cancelled, the generation still matches, and the url has not
        // changed since the load began.
        return !cancelled && generation == loadGeneration && url.equals(currentUrl);
    }

    public void setLooping(boolean looping) {
        // -1 repeats forever and 0 plays once. updatePlayback pauses at the end only when the
        // count is 0.
        setRepeatCount(looping ? -1 : 0);
    }

    public void setAutoplay(boolean play) {
        autoplay = play;
        if (play) {
            // Before any composition exists, only the autoplay field is stored. onCompositionReady
            // starts playback once a composition arrives.
            if (getComposition() != null) {
                autoPlayActive = true;
                updatePlayback();
            }
        } else {
            autoPlayActive = false;
            pauseAnimation();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(ClickSourceUtils.wrapClickListener(this, l));
    }

    @Override
    public void setProgress(float progress) {
        // This is read before super.setProgress so the wish to play is taken from the state before
        // the call.
        final boolean shouldPlay = autoplay || autoPlayActive;
        compositionWasNull = getComposition() == null;
        super.setProgress(progress);
        if (shouldPlay && getComposition() != null) {
            autoPlayActive = true;
            updatePlayback();
        }
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
    }

    public void setUrl(String url) {
        if (cancelled) {
            return;
        }
        // A null or empty url bumps the generation, so any in-flight load for the old url fails
        // isCurrentLoad and is dropped.
        if (TextUtils.isEmpty(url)) {
            loadGeneration++;
            currentUrl = null;
            autoPlayActive = false;
            compositionWasNull = false;
            cancelAnimation();
            clearAnimation();
            invalidate();
            return;
        }
        // Repeating the current url does nothing. applyCachedJson and evictUrl reset currentUrl to
        // null so a retry with the same url is not blocked here.
        if (url.equals(currentUrl)) {
            return;
        }

        // The pre-incremented value is both stored and captured for this load, so only this load
        // matches until the next change.
        final long generation = ++loadGeneration;
        currentUrl = url;
        autoPlayActive = false;
        compositionWasNull = false;
        cancelAnimation();
        clearAnimation();

        fetchUrl(generation, url);
    }

    public final void fetchUrl(final long generation, final String url) {
        // Known SDK animation urls are loaded through the shared cache.
        boolean trustedUrl = url.equals("https://tapad-platform.tapimg.com/sdk_json/bg_motion.min.json")
                || url.equals("https://tapad-platform.tapimg.com/sdk_json/hand_motion1.json")
                || (url.startsWith("https://tapad-platform.tapimg.com/sdk/static/adn_ad_res_")
                && JsonCache.JSON_NAME_PATTERN.matcher(url.substring(56)).matches());
        if (trustedUrl) {
            // On this branch the task gets only a weak reference, so a pending load does not keep
            // the view alive.
            WeakReference<TapAdLottieView> wr = new WeakReference<>(this);
            ExecutorUtils.post(
                    new UrlTask(wr, url, generation, 5));
        } else {
            ExecutorUtils.execute(
                    new UrlTask(this, url, generation, 4));
        }
    }

    public static void dispatchLoad(TapAdLottieView view, String jsonStr, String url, long generation) {
        view.onJsonReady(generation, jsonStr, url);
    }

    public static void applyCachedJson(WeakReference<TapAdLottieView> viewRef, final String url, long generation) {
        TapAdLottieView v = viewRef.get();
        // This checks before touching the cache, so a view that is gone or switched url does not
        // start a shared load.
        if (v == null || !v.isCurrentLoad(generation, url)) {
            return;
        }
        sharedCache.loadJson(url,
                new CallableTask(url, 5), s -> {
                    // The callback can run long after the request, so the view is fetched again
                    // from the weak reference and the load re-checked.
                    TapAdLottieView view = viewRef.get();
                    if (view == null || !view.isCurrentLoad(generation, url)) {
                        return;
                    }
                    // currentUrl is cleared when the result is null or the task is not accepted. A
                    // later setUrl with the same url then starts a fresh load instead of hitting
                    // the equality check.
                    if (s == null || !ExecutorUtils.execute(new JsonTask(view, s, url, generation, 0))) {
                        view.currentUrl = null;
                    }
                });
    }

    public final void onJsonReady(long generation, String jsonStr, String url) {
        if (!isCurrentLoad(generation, url)) {
            return;
        }
        // An empty string stops here with currentUrl still set, so setUrl with the same url stays
        // a no-op.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        long t0 = System.nanoTime();
        // fromJsonStringSync parses on the calling thread, and the url serves as the cache key of
        // the composition.
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonStringSync(jsonStr, url);
        LottieComposition composition = result.getValue();
        if (composition != null) {
            long parseMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t0);
            ExecutorUtils.post(
                    new CompositionTask(this, url, generation, composition, parseMs));
            return;
        }

        Throwable error = result.getException();
        if (error != null) {
            error.getMessage();
        }
        // After a failed parse, only the listed urls go on to a JsonTask carrying the string.
        // Others end here with currentUrl still set.
        boolean trustedUrl = url.equals("https://tapad-platform.tapimg.com/sdk_json/bg_motion.min.json")
                || url.equals("https://tapad-platform.tapimg.com/sdk_json/hand_motion1.json")
                || (url.startsWith("https://tapad-platform.tapimg.com/sdk/static/adn_ad_res_")
                && JsonCache.JSON_NAME_PATTERN.matcher(url.substring(56)).matches());
        if (!trustedUrl) {
            return;
        }
        ExecutorUtils.post(new JsonTask(this, url, jsonStr, generation, 1));
    }

    public final void evictUrl(String url, String jsonStr, long generation) {
        // Removes the cached string only if it is this exact object. currentUrl is cleared only
        // when the load is still current, so a later url is left alone.
        sharedCache.removeIfSame(url, jsonStr);

        if (isCurrentLoad(generation, url)) {
            currentUrl = null;
        }
    }

    public final void updatePlayback() {
        LottieComposition comp = getComposition();
        if (!autoPlayActive || comp == null) {
            return;
        }

        // For example, with start 0, end 60, max frame 60 and speed 1, the target is 60/60 = 1.0.
        // At speed -1 with min frame 10, the target is 10/60 ≈ 0.167.
        final float duration = comp.getEndFrame() - comp.getStartFrame();
        if (getRepeatCount() == 0 && duration > 0f) {
            final float target = ((getSpeed() < 0f ? getMinFrame() : getMaxFrame()) - comp.getStartFrame()) / duration;
            // A play-once animation already at or past its end in play direction is paused rather
            // than resumed, which ends automatic playback.
            if (getSpeed() < 0f ? getProgress() <= target : getProgress() >= target) {
                autoPlayActive = false;
                pauseAnimation();
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                return;
            }
        }

        // Detached views are not resumed here. onAttachedToWindow calls this method again, so
        // playback starts once the view is shown.
        if (isAttachedToWindow()) {
            if (!isAnimating()) {
                resumeAnimation();
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        updatePlayback();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.getMessage();
            cancelAnimation();
        }
    }

    public static String downloadJson(String urlStr) {
        // Only https urls are fetched. An https string that the Request.Builder rejects also
        // returns null.
        if (!urlStr.startsWith("https://")) {
            return null;
        }
        Request request;
        try {
            Builder builder = new Builder().url(urlStr);
            builder.get();
            request = builder.build();
        } catch (IllegalArgumentException e) {
            return null;
        }

        // This makes at most three attempts, sleeping 400 ms before the second and 800 ms before
        // the third. Only an IOException leads to another attempt. A non-success status, a missing
        // body or an oversized body returns null at once.
        for (int attempt = 0; attempt < 3; attempt++) {
            if (attempt > 0) {
                try {
                    Thread.sleep(400L * attempt);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            try (Response response = httpClient.newCall(request).execute()) {
                ResponseBody body = response.body();
                // contentLength is -1 when the length is unknown, which passes this check. The
                // read loop below still enforces the 4 × 1048576 = 4194304 byte limit.
                if (!response.isSuccessful() || body == null || body.contentLength() > 4 * 1048576L) {
                    return null;
                }
                try (InputStream is = body.byteStream();
                     ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    byte[] buf = new byte[8192];
                    int total = 0;
                    int n;
                    while ((n = is.read(buf)) != -1) {
                        total += n;
                        if (total > 4 * 1048576) {
                            return null;
                        }
                        out.write(buf, 0, n);
                    }
                    // The body is decoded as UTF-8 regardless of any charset in the response
                    // headers.
                    return out.toString(StandardCharsets.UTF_8.name());
                }
            } catch (IOException e) {
                // retry
            }
        }
        return null;
    }

    /**
     * Returns null for a failed download or a root without a "layers" array. Malformed JSON throws
     * JSONException to the caller.
     */
    public static String loadLottieJson(String urlStr) throws JSONException {
        String jsonStr = downloadJson(urlStr);

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject root = new JSONObject(jsonStr);
        JSONArray layers = root.optJSONArray("layers");
        if (layers == null) {
            return null;
        }
        resolveKeyframes(root);
        return root.toString();
    }

    public final void loadJsonSource(String urlStr, long generation) {
        String jsonStr = null;
        if (urlStr != null && !urlStr.isEmpty()) {
            boolean handled = false;

            try {
                // If checkFile does not throw, the url counts as a file even when readString then
                // fails and leaves jsonStr null.
                AssetFiles.checkFile(urlStr);
                handled = true;
                jsonStr = AssetFiles.readString(4 * 1048576, urlStr);
            } catch (IOException ignored) {
            }

            if (!handled && !urlStr.startsWith("asset://")) {
                jsonStr = downloadJson(urlStr);
            } else if (!handled) {
                String assetPath = null;
                if (!urlStr.isEmpty() && urlStr.startsWith("asset://")) {
                    int start = 8;
                    while (start < urlStr.length() && urlStr.charAt(start) == '/') {
                        start++;
                    }
                    assetPath = start < urlStr.length() ? urlStr.substring(start) : null;
                }
                if (!TextUtils.isEmpty(assetPath)) {
                    byte[] bytes = DirichletRuntime.getInstance().readBundleAsset(assetPath);
                    // A path without a dot is retried with ".json" appended, so "anims/a" is also
                    // tried as "anims/a.json".
                    if (bytes == null && assetPath.indexOf('.') < 0) {
                        bytes = DirichletRuntime.getInstance().readBundleAsset(assetPath + ".json");
                    }
                    if (bytes != null) {
                        jsonStr = new String(bytes, StandardCharsets.UTF_8);
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject root = new JSONObject(jsonStr);
                resolveKeyframes(root);
                jsonStr = root.toString();
            } catch (JSONException ignored) {
            }
        }
        // This is called even with a null or empty result, and onJsonReady returns early in that
        // case.
        onJsonReady(generation, jsonStr, urlStr);
    }

    // Fills in missing "s"/"e" keyframe values from neighbouring keyframes, recursively.
    public static void resolveKeyframes(Object node) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject obj = (JSONObject) node;

            Object k = obj.opt("k");
            if (k instanceof JSONArray) {
                JSONArray arr = (JSONArray) k;
                // Only arrays whose first element is an object count as keyframe lists. Plain
                // values such as [1, 2] are left as they are.
                if (arr.length() > 0 && arr.optJSONObject(0) != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject keyframe = arr.optJSONObject(i);
                        if (keyframe == null) {
                            continue;
                        }

                        boolean hasS = keyframe.has("s");
                        boolean hasE = keyframe.has("e");
                        if (!hasS && !hasE) {
                            continue;
                        }

                        // A missing "s" comes from the nearest earlier keyframe's "e", or that
                        // keyframe's "s" if it has no "e". Otherwise the keyframe's own "e" is
                        // used. For [{s:[0],e:[5]},{e:[9]}], the second gets s [5].
                        if (!hasS) {
                            Object s = null;
                            for (int j = i - 1; j >= 0; j--) {
                                JSONObject prev = arr.optJSONObject(j);
                                if (prev == null) {
                                    continue;
                                }
                                if (prev.has("e")) {
                                    s = prev.get("e");
                                    break;
                                } else if (prev.has("s")) {
                                    s = prev.get("s");
                                    break;
                                }
                            }
                            if (s == null && hasE) {
                                s = keyframe.get("e");
                            }
                            if (s != null) {
                                // Objects and arrays are copied by re-parsing, so two keyframes
                                // never share one mutable value.
                                if (s instanceof JSONObject) {
                                    s = new JSONObject(s.toString());
                                } else if (s instanceof JSONArray) {
                                    s = new JSONArray(s.toString());
                                }
                                keyframe.put("s", s);
                            }
                        }

                        // A missing "e" comes from the nearest later keyframe's "s", or else from
                        // this keyframe's "s", which may have just been filled. For
                        // [{s:[0]},{s:[10]}], the first gets e [10] and the last gets e [10] from
                        // itself.
                        if (!hasE) {
                            Object e = null;
                            for (int j = i + 1; j < arr.length(); j++) {
                                JSONObject next = arr.optJSONObject(j);
                                if (next == null) {
                                    continue;
                                }
                                if (next.has("s")) {
                                    e = next.get("s");
                                    break;
                                }
                            }
                            if (e == null && keyframe.has("s")) {
                                e = keyframe.get("s");
                            }
                            if (e != null) {
                                if (e instanceof JSONObject) {
                                    e = new JSONObject(e.toString());
                                } else if (e instanceof JSONArray) {
                                    e = new JSONArray(e.toString());
                                }
                                keyframe.put("e", e);
                            }
                        }
                    }
                }
            }

            // This recurses into every value, including the keyframe lists just processed, so
            // nested layers and shapes are covered.
            JSONArray names = obj.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String name = names.optString(i);
                    if (name != null && !name.isEmpty()) {
                        resolveKeyframes(obj.opt(name));
                    }
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray arr = (JSONArray) node;
            for (int i = 0; i < arr.length(); i++) {
                resolveKeyframes(arr.get(i));
            }
        }
    }
}
