/*
 * Mounts a web creative package, read from a local archive, into a WebView child of this layout,
 * and uses a generation counter so that stale background work and posted callbacks are dropped.
 * setPackageConfig increments the generation, clears queued work, tears down the current page and
 * queues mountCreative on a one-thread executor. mountCreative checks the config's identity
 * fields, reads the archive off the main thread and builds the page context, then posts runMount,
 * which builds the WebView, bridge, scene reporter and an HTML document with an injected policy
 * meta tag and bridge script. Later popup scenes, mute changes and shake messages run in the page
 * only while the generation and WebView captured when they were posted are still current. Touches
 * are filtered by hit regions, and a consumed pointer-up starts a three-second responsiveness
 * probe.
 */
package com.tapsdk.tapad.internal.runtime.web;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tapsdk.tapad.R;
import unnamed.StringConcat;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MiscUtils;

/** Hosts a local HTML creative package in a WebView. */
public final class WebCreativeView extends FrameLayout {
    /**
     * Upper bound on archive size in bytes; a config value can lower this limit in loadArchive but
     * cannot raise it.
     */
    private static final int MAXIMUM_ARCHIVE_BYTES = 32 * 1024 * 1024;
    /**
     * Stamped into the page context and every host event; the injected bridge script checks for
     * the same literal so it does not install itself twice.
     */
    private static final String BRIDGE_VERSION = "web-creative-bridge/v1";
    public final DirichletRuntime runtime;
    public final int instanceId;
    public final int surfaceId;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Core size zero, at most one thread and an unbounded queue, so mounts run one at a time in
     * submission order and the idle thread ends after five seconds.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            0,
            1,
            5L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>()
    );
    /**
     * Incremented for each new package config and by a failed mount; every asynchronous step
     * captures the value and does nothing once it has changed.
     */
    public final AtomicInteger generation = new AtomicInteger();
    /**
     * When true, isActiveGeneration fails for every generation, and setPackageConfig and
     * sendToCreative return at once.
     */
    public volatile boolean released;

    /**
     * Null between configs; posted callbacks compare it with the WebView they captured to detect
     * that the page was replaced.
     */
    public WebView webView;
    public CreativeBridge host;
    public SceneReporter sceneReporter;
    /**
     * Null means no touch filtering; set by setPopupScene and cleared when a new package config
     * arrives.
     */
    public JSONArray hitRegions;
    /**
     * Starts empty, so an empty first config is ignored as unchanged.
     */
    public String packageConfig = "";
    /**
     * While paused, probes are not started and shake messages are dispatched as unfocused.
     */
    public boolean paused;
    /**
     * Pending timeout of the current probe; non-null means a probe is in flight, and the instance
     * also serves as the token that later callbacks compare against.
     */
    public Runnable probeRunnable;
    /**
     * Last requested mute state, copied into each newly mounted page's context so a replacement
     * page starts with the same setting.
     */
    public volatile boolean webMediaMuted;

    public WebCreativeView(
            Context context,
            DirichletRuntime runtime,
            int instanceId,
            int surfaceId
    ) {
        super(context);
        this.runtime = runtime;
        this.instanceId = instanceId;
        this.surfaceId = surfaceId;
        setClipChildren(true);
        // Default backdrop for non-overlay placements; mountWebView switches it to transparent for
        // overlays.
        setBackgroundColor(Color.BLACK);
    }

    public final void startMount(String packageConfig, int next) {
        // Task body run on the executor; only the argument order differs from mountCreative.
        mountCreative(next, packageConfig);
    }

    public final void pauseCreative() {
        paused = true;
        // Cancelling the pending probe keeps a paused page from being reported as unresponsive.
        cancelProbe();
        final WebView current = webView;
        if (current != null) current.onPause();
    }

    public final void resumeCreative() {
        paused = false;
        final WebView current = webView;
        if (current != null) current.onResume();
    }

    // Touches outside the popup scene's hit regions are not delivered to the page.
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        final WebView current = webView;
        if (current == null) return false;
        // While a bridge is up but the page is still invisible, input is left unconsumed so it
        // reaches views beneath this one.
        if (host != null && host.isAvailable() && current.getVisibility() != View.VISIBLE) return false;
        // Only the initial down event is tested; when it is rejected the framework does not
        // deliver the rest of that gesture here.
        if (hitRegions != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Regions are in density-independent units, so touch pixels are divided by density;
            // for example 275 px at density 2.75 is 100.
            final float density = getResources().getDisplayMetrics().density;
            final double x = event.getX() / density;
            final double y = event.getY() / density;
            boolean hit = false;
            for (int i = 0; i < hitRegions.length(); i++) {
                final JSONArray region = hitRegions.optJSONArray(i);
                // Each region is [left, top, width, height] with the right and bottom edges
                // excluded; [10, 20, 100, 50] matches x in [10, 110) and y in [20, 70), and
                // entries of any other length are skipped.
                if (region != null && region.length() == 4) {
                    final double left = region.optDouble(0);
                    final double top = region.optDouble(1);
                    hit |= x >= left && y >= top
                            && x < left + region.optDouble(2) && y < top + region.optDouble(3);
                }
            }
            // An empty region list therefore rejects every down event.
            if (!hit) return false;
        }
        final boolean consumed = super.dispatchTouchEvent(event);
        // A consumed pointer-up starts a responsiveness probe of the page.
        if (consumed && event.getActionMasked() == MotionEvent.ACTION_UP) {
            scheduleProbe("WEB_CREATIVE_INPUT_UNRESPONSIVE");
        }
        // With a bridge available and no regions set, every event is claimed even when the page
        // did not consume it; with regions, only consumed events count.
        return consumed || (host != null && host.isAvailable() && hitRegions == null);
    }

    public void setPackageConfig(String packageConfig) {
        // A repeated identical config is a no-op, so the page is not remounted.
        if (released || packageConfig == null || packageConfig.equals(this.packageConfig)) return;
        hitRegions = null;
        this.packageConfig = packageConfig;
        // Order matters: the new generation makes running and posted work stale, clearing the
        // queue drops mounts that never started, and only then is the current page torn down.
        final int next = generation.incrementAndGet();
        executor.getQueue().clear();
        releaseWebView();
        // An empty config only unmounts the current page.
        if (!packageConfig.isEmpty()) {
            executor.execute(() -> startMount(packageConfig, next));
        }
    }

    public void setPopupScene(String popupSceneConfig) {
        final WebView current = webView;
        final SceneReporter reporter = sceneReporter;
        if (current == null || popupSceneConfig == null || popupSceneConfig.isEmpty()
                || reporter == null) return;
        // Rejected when either the character count or the UTF-8 byte count exceeds 262144.
        if (popupSceneConfig.length() > 262144
                || popupSceneConfig.getBytes(StandardCharsets.UTF_8).length
                > 262144) {
            reporter.report("WEB_CREATIVE_SCENE_TOO_LARGE", false, "scene", 0);
            return;
        }
        // Captured before parsing so the dispatch is dropped if another package replaces the page
        // in the meantime.
        final int expected = generation.get();
        try {
            // Every region must be a four-element array of finite numbers; any failure rejects the
            // whole scene and keeps the previous hitRegions.
            final JSONArray candidate = new JSONObject(popupSceneConfig).getJSONArray("hit_regions");
            for (int i = 0; i < candidate.length(); i++) {
                final JSONArray region = candidate.getJSONArray(i);
                if (region.length() != 4) throw new JSONException("Expected rectangle");
                for (int coordinate = 0; coordinate < 4; coordinate++) {
                    final Object value = region.get(coordinate);
                    if (!(value instanceof Number)
                            || Double.isInfinite(((Number) value).doubleValue())
                            || Double.isNaN(((Number) value).doubleValue())) {
                        throw new JSONException("Expected finite coordinate");
                    }
                }
            }
            // Regions take effect for touches immediately, before the page receives the scene.
            hitRegions = candidate;
        } catch (JSONException exception) {
            reporter.report("WEB_CREATIVE_SCENE_INVALID", false, "scene", 0);
            return;
        }
        // The whole scene becomes one quoted JavaScript string that the page decodes with
        // JSON.parse.
        final String literal = JSONObject.quote(popupSceneConfig);
        current.post(() -> dispatchPopupScene(expected, current, literal, reporter));
    }

    public void setWebMediaMuted(boolean muted) {
        this.webMediaMuted = muted;
        final WebView current = webView;
        if (current == null) return;
        final String literal = muted ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
        // Evaluation is posted to the WebView; applyMediaMuted skips it if that WebView has been
        // replaced by then.
        current.post(() -> applyMediaMuted(current, literal));
    }

    public final void mountCreative(int next, String packageConfig) {
        // Runs on the executor thread, so the generation is checked before and after the slow
        // archive read.
        if (!isActiveGeneration(next)) return;
        String creativeKey = "";
        // A fresh nonce and session id for each mount attempt; they go into the page context and
        // into any host error event.
        final String nonce = "n-" + UUID.randomUUID();
        final String sessionId = "s-" + UUID.randomUUID();
        try {
            final JSONObject config = new JSONObject(packageConfig);
            // Missing keys default to -1, and a contract or id mismatch aborts with a code that
            // passes the message filter below.
            if (!"web-creative-host/v1".equals(config.optString("contract"))
                    || config.optInt("instance_id", -1) != instanceId
                    || config.optInt("surface_id", -1) != surfaceId) {
                throw new Exception("WEB_CREATIVE_SURFACE_IDENTITY_MISMATCH");
            }
            final JSONObject archive = config.getJSONObject("package");
            creativeKey = archive.getString("creative_key");
            final String entrypoint = archive.getString("entrypoint");
            final String archiveUri = archive.getString("archive_uri");
            // A positive maximum_archive_bytes from the package tightens the limit; zero, negative
            // or absent falls back to the constant.
            final byte[] bytes = loadArchive(archive.optInt("maximum_archive_bytes", MAXIMUM_ARCHIVE_BYTES), archiveUri);
            if (!isActiveGeneration(next)) return;
            final CreativeArchive parsed = CreativeArchive.of(entrypoint, bytes);
            // Rebuilding from the string gives a separate object, so the additions below do not
            // change the parsed config.
            final JSONObject trustedContext = new JSONObject(config.getJSONObject("context").toString());
            trustedContext.put("popup_scene_transport", 1);
            // shake_allowed is replaced by shake_enabled, which is true only for a JSON boolean
            // true; the string "true" yields false.
            trustedContext.put("shake_enabled",
                    Boolean.TRUE.equals(trustedContext.remove("shake_allowed")));
            trustedContext.put("bridge_version", BRIDGE_VERSION);
            trustedContext.put("nonce", nonce);
            trustedContext.put("session_id", sessionId);
            trustedContext.put("creative_key", creativeKey);
            trustedContext.put("package_hash", archive.getString("package_hash"));
            trustedContext.put("allowed_actions", config.optJSONArray("allowed_actions"));
            // Event names are de-duplicated and empty names dropped.
            final JSONArray allowedNames = config.optJSONArray("allowed_events");
            final Set<String> allowedEvents = new HashSet<>();
            if (allowedNames != null) {
                for (int i = 0; i < allowedNames.length(); i++) {
                    final String eventName = allowedNames.optString(i);
                    if (!eventName.isEmpty()) allowedEvents.add(eventName);
                }
            }
            trustedContext.put("allowed_events", new JSONArray(allowedEvents));
            trustedContext.put("telemetry_schema", config.optJSONObject("telemetry_schema"));
            trustedContext.put("network_policy", config.optJSONObject("network_policy"));
            // The WebView must be created on the main thread, so the rest of the mount is posted
            // there with everything prepared here.
            mainHandler.post(() -> runMount(next, parsed, trustedContext, allowedEvents, config, nonce, sessionId));
        } catch (Throwable error) {
            final String message = error.getMessage();
            // Messages in the code format pass through unchanged, so
            // WEB_CREATIVE_LOCAL_ARCHIVE_INVALID is reported as is, while a parse error message
            // becomes WEB_CREATIVE_HOST_PREPARE_FAILED; creativeKey stays empty if the failure
            // came before it was read.
            if (isActiveGeneration(next)) {
                sendHostEvent("creative.host_error", creativeKey, nonce, sessionId,
                        message != null && message.matches("(DCWP|WEB_CREATIVE)_[A-Z0-9_]{1,80}")
                                ? message : "WEB_CREATIVE_HOST_PREPARE_FAILED",
                        error.getClass().getSimpleName(), 0);
            }
        }
    }

    public final void dispatchShake(int next, WebView target, String shakeLiteral) {
        if (!isActiveGeneration(next) || webView != target) return;
        boolean focused = false;
        if (!paused && isShown()) {
            // Focus counts only when this view is shown and not paused.
            if (hasWindowFocus()) {
                focused = true;
            } else {
                // A probe view tagged on the root may hold the window focus instead of this surface.
                final Object tag = getRootView().getTag(R.id.tapad_dirichlet_reward_pause_probe_tag);
                if (tag instanceof View) {
                    final View probe = (View) tag;
                    focused = probe.isAttachedToWindow() && probe.hasWindowFocus();
                }
            }
        }
        // The script ignores messages whose session id differs from the page's; a message with a
        // boolean active field becomes a shakestate event whatever the focus, and other messages
        // need focus and a visible document.
        target.evaluateJavascript(
                "(function(d){var b=window.DirichletCreative;if(!b||b.context.session_id!==d.session_id)return;if(typeof d.active!=='boolean'&&(!"
                        + focused
                        + "||document.hidden))return;window.dispatchEvent(new CustomEvent(typeof d.active==='boolean'?'dirichlet:shakestate':'dirichlet:shake',{detail:d}));})(JSON.parse("
                        + shakeLiteral + "))",
                null);
    }

    public final void runMount(
            int next,
            CreativeArchive archive,
            JSONObject context,
            Set allowedEvents,
            JSONObject packageJson,
            String nonce,
            String sessionId
    ) {
        // Runs on the main thread after mountCreative prepared the archive and context.
        if (!isActiveGeneration(next)) return;
        try {
            mountWebView(archive, context, packageJson, next);
            return;
        } catch (RuntimeException error) {
            // Incrementing the generation makes every callback from this failed attempt stale; if
            // the swap fails, a newer config already took over and owns the view.
            if (!generation.compareAndSet(next, next + 1)) return;
            try {
                releaseWebView();
            } catch (RuntimeException cleanupFailure) {
                // If the normal teardown throws, the children are at least removed from the
                // layout.
                removeAllViews();
            } finally {
                // In the finally block the error event is sent whichever cleanup path ran.
                sendHostEvent(
                        "creative.host_error",
                        context.optString("creative_key"),
                        nonce,
                        sessionId,
                        mountErrorCode(error),
                        error.getClass().getSimpleName(),
                        0
                );
            }
        }
    }

    public static String mountErrorCode(RuntimeException error) {
        Throwable current = error;
        // Follows at most eight links of the cause chain and maps a message mentioning both "data
        // directory" and "process" to its own code.
        for (int depth = 0; current != null && depth < 8; depth++, current = current.getCause()) {
            final String message = current.getMessage();
            if (message != null && message.contains("data directory")
                    && message.contains("process")) {
                return "WEB_CREATIVE_DATA_DIRECTORY_IN_USE";
            }
        }
        return "WEB_CREATIVE_MOUNT_FAILED";
    }

    public final void mountWebView(
            CreativeArchive archive,
            JSONObject context,
            JSONObject packageJson,
            int next
    ) {
        // Any previous page is torn down before the new one is created, so at most one WebView is
        // mounted.
        releaseWebView();
        // Lets the bridge script start with the current mute state.
        try { context.put("media_muted", webMediaMuted); } catch (Throwable ignored) { }
        final WebView next_web = new WebView(getContext());
        webView = next_web;
        final boolean overlay = "overlay".equals(packageJson.optString("placement"));
        setBackgroundColor(overlay ? Color.TRANSPARENT : Color.BLACK);
        if (overlay) next_web.setBackgroundColor(Color.TRANSPARENT);
        // Stays invisible until shown elsewhere; dispatchTouchEvent withholds input while it is
        // hidden.
        next_web.setVisibility(INVISIBLE);
        addView(next_web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Names are taken from the package config, with duplicates and empty names removed.
        final JSONArray allowedNames = packageJson.optJSONArray("allowed_actions");
        final Set<String> allowedActions = new HashSet<>();
        if (allowedNames != null) {
            for (int i = 0; i < allowedNames.length(); i++) {
                final String actionName = allowedNames.optString(i);
                if (!actionName.isEmpty()) allowedActions.add(actionName);
            }
        }
        // The message sender captures this generation and WebView, so messages from a replaced
        // page can be told apart.
        host = new CreativeBridge(
            runtime, instanceId, surfaceId, context, allowedActions,
            new CreativeMessageSender(this, next, next_web)
        );
        sceneReporter = new SceneReporter(this, next_web, next, overlay, context);
        // The render process client is set only for overlays on API 29 and above; devices that
        // reject it go on without one.
        if (overlay && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                next_web.setWebViewRenderProcessClient(new CreativeRenderProcessClient(this, next));
            } catch (UnsupportedOperationException ignored) { }
        }
        final CreativeBridge bridge = host;
        JSONObject networkPolicy = packageJson.optJSONObject("network_policy");
        if (networkPolicy == null) {
            networkPolicy = new JSONObject();
        }
        final SceneReporter reporter = sceneReporter;
        if (bridge != null) {
            // The bridge is attached before the page is loaded.
            bridge.attach(next_web);
        }
        final WebSettings settings = next_web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSupportMultipleWindows(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Removes any JavaScript interface registered under the name "Android".
        next_web.removeJavascriptInterface("Android");
        // Each mount gets a random origin under the reserved .invalid domain, so pages from
        // different mounts never share an origin.
        final String origin = "https://" + UUID.randomUUID().toString().replace("-", "")
                + ".dirichlet-creative.invalid/";
        String scriptPrefix = "";
        // Only https URLs from the network policy are admitted as media and image sources.
        final JSONArray mediaUrls = networkPolicy.optJSONArray("media_urls");
        // When the policy has no list, the set stays empty.
        Set<String> mediaOrigins = new HashSet<>();
        if (mediaUrls != null) {
            for (int i = 0; i < mediaUrls.length(); i++) {
                final String url = mediaUrls.optString(i, "");
                if (url.startsWith("https://")) mediaOrigins.add(url);
            }
            mediaOrigins = Collections.unmodifiableSet(mediaOrigins);
        }
        final JSONArray imageUrls = networkPolicy.optJSONArray("image_urls");
        Set<String> imageOrigins = new HashSet<>();
        if (imageUrls != null) {
            for (int i = 0; i < imageUrls.length(); i++) {
                final String url = imageUrls.optString(i, "");
                if (url.startsWith("https://")) imageOrigins.add(url);
            }
            imageOrigins = Collections.unmodifiableSet(imageOrigins);
        }
        next_web.setWebViewClient(new CreativeWebViewClient(
                archive, bridge, origin,
                mediaOrigins, imageOrigins, reporter
        ));
        // A missing entrypoint entry loads an empty document.
        final byte[] entryBytes = archive.entries.get(archive.entrypoint);
        final String entrySource = new String(
                entryBytes != null ? entryBytes : new byte[0],
                StandardCharsets.UTF_8
        );
        final String mediaSources = CreativeArchive.joinSources(mediaOrigins);
        final String imageSources = CreativeArchive.joinSources(imageOrigins);
        // Network fetches stay blocked unless a media URL, compared in lower case, looks like an
        // HLS stream; then connect-src allows self plus the media sources.
        String connectSourcePolicy = "connect-src 'none'";
        for (final String source : mediaOrigins) {
            final String normalized = source.toLowerCase(Locale.US);
            if (normalized.contains(".m3u8") || normalized.contains("format=m3u8")) {
                connectSourcePolicy = MiscUtils.concatStrings("connect-src 'self'", mediaSources);
                break;
            }
        }
        // The policy meta tag is built by swapping directives in a base policy, adding the media
        // and image sources from the network policy.
        final String headPrefix = MiscUtils.concatThree(
                "<meta http-equiv=\"Content-Security-Policy\" content=\"",
                "default-src 'self' data: blob:; connect-src 'none'; img-src 'self' data: blob:; media-src 'self' data: blob:; font-src 'self' data:; script-src 'self' 'unsafe-inline'; style-src 'self' 'unsafe-inline'; frame-src 'none'; object-src 'none'; base-uri 'none'; form-action 'none'"
                        .replace("connect-src 'none'", connectSourcePolicy)
                        .replace("media-src 'self' data: blob:", "media-src 'self' data: blob:" + mediaSources)
                        .replace("img-src 'self' data: blob:", "img-src 'self' data: blob:" + imageSources),
                "\">"
        );
        if (bridge != null) {
            // The bridge script defines window.DirichletCreative with ready, skip, track,
            // requestAction, media and onHostResult, each posting JSON stamped with nonce and
            // session to the host object; payloads longer than 4096 characters are replaced by an
            // error marker. It binds video elements for media and quartile events, and for
            // overlays it reports the first page error once. The context JSON has '<', U+2028 and
            // U+2029 escaped, then any "</script" is rewritten.
            scriptPrefix = StringConcat.appendAll(new StringBuilder("<script>"),
                    ("(function(ctx){'use strict';var TYPE='web-creative-bridge/v1';if(window.DirichletCreative&&window.DirichletCreative.version===TYPE)return;var host=window.DirichletCreativeHost,listeners=[],ready=false,actions=Array.isArray(ctx.allowed_actions)?ctx.allowed_actions:[];function id(){return 'evt-'+Date.now()+'-'+Math.random().toString(16).slice(2)};function payload(v){if(v===undefined)return undefined;try{if(JSON.stringify(v).length>4096)return {bridge_error:'payload_too_large'};return v}catch(e){return {bridge_error:'payload_not_serializable'}}}function post(type,extra,isFailure){if(failed&&!isFailure)return;var m=Object.assign({type:type,bridge_version:TYPE,nonce:ctx.nonce,session_id:ctx.session_id,creative_key:ctx.creative_key,package_hash:ctx.package_hash||undefined,event_id:id()},extra||{});host.postMessage(JSON.stringify(m));return m.event_id;}var api={version:TYPE,context:Object.freeze(ctx),ready:function(detail){if(!ready){ready=true;post('creative.ready',{package_hash:ctx.package_hash||null,payload:detail})}return Promise.resolve(ctx)},skip:function(reason){if(ctx.placement!=='overlay'||ready)return;ready=true;return post('creative.skip',{payload:{reason:String(reason||'page_declined').slice(0,64)}})},track:function(e,p,n){if(typeof e!=='string'||!e.length||e.length>64)throw Error('invalid creative event');return post('creative.event',{event:e,payload:payload(p),node_id:n||undefined})},requestAction:function(a,p,n){if(actions.indexOf(a)<0)throw Error('creative action is not allowed: '+a);return post('creative.action_request',{action:a,payload:payload(p),node_id:n||undefined})},media:function(e,d){d=d||{};return post('creative.media',{event:e,node_id:d.node_id||d.nodeId||undefined,current_time:Number(d.current_time||d.currentTime||0),duration:Number(d.duration||0),quartile:d.quartile==null?undefined:String(d.quartile)})},onHostResult:function(cb){if(typeof cb==='function')listeners.push(cb);return function(){var i=listeners.indexOf(cb);if(i>=0)listeners.splice(i,1)}}};window.DirichletCreative=api;window.addEventListener('message',function(e){var m=e.data;if(e.source!==window||!m||m.type!=='creative.host_result'||m.nonce!==ctx.nonce)return;listeners.slice().forEach(function(cb){try{cb(m)}catch(_){}})});function bind(v,i){if(typeof window.__dirichletWebMediaMuted!=='boolean')window.__dirichletWebMediaMuted=!!ctx.media_muted;v.muted=window.__dirichletWebMediaMuted;if(v.dataset.creativeBridgeBound)return;v.dataset.creativeBridgeBound='1';var real=ctx.ad&&ctx.ad.video&&ctx.ad.video.source==='ad.video'?ctx.ad.video.url:'',id=v.dataset.creativeVideo||v.id||'video-'+i,seen={};function emit(e,q){api.media(e,{node_id:id,current_time:Number(v.currentTime||0),duration:Number(v.duration||0),quartile:q||null})}['loadedmetadata','play','playing','pause','ended','error'].forEach(function(e){v.addEventListener(e,function(){emit(e)})});v.addEventListener('timeupdate',function(){var d=Number(v.duration||0),p=d?Number(v.currentTime||0)/d:0;[[.25,'25'],[.5,'50'],[.75,'75']].forEach(function(x){if(p>=x[0]&&!seen[x[1]]){seen[x[1]]=1;emit('quartile',x[1])}})});if(real&&(i===0||v.dataset.creativeSource==='ad.video')){v.pause();v.removeAttribute('src');while(v.firstChild&&v.firstChild.tagName==='SOURCE')v.removeChild(v.firstChild);if(/\\.m3u8(?:$|[?#])/i.test(real)||/[?&]format=m3u8(?:&|$)/i.test(real))v.setAttribute('data-dirichlet-hls-src',real);else{var t=setTimeout(function(){v.dataset.dirichletMediaError='REAL_MEDIA_FIRST_FRAME_TIMEOUT';console.error('[DirichletCreative] '+v.dataset.dirichletMediaError);v.dispatchEvent(new Event('error'))},15000);function clear(){if(t){clearTimeout(t);t=0}}v.addEventListener('playing',clear,{once:true});v.addEventListener('error',clear,{once:true});v.addEventListener('loadedmetadata',function(){var p=v.play();if(p&&p.catch)p.catch(function(e){v.dataset.dirichletMediaError='REAL_MEDIA_PLAY_REJECTED:'+(e&&e.name||'unknown');console.error('[DirichletCreative] '+v.dataset.dirichletMediaError);v.dispatchEvent(new Event('error'))})},{once:true});v.src=real;}}}function media(){Array.prototype.forEach.call(document.querySelectorAll('video'),bind);if(window.MutationObserver){new MutationObserver(function(){Array.prototype.forEach.call(document.querySelectorAll('video'),bind)}).observe(document.documentElement||document,{childList:true,subtree:true})}}if(ctx.placement==='overlay'){ var failed=false,click=null,warned=false; function label(s){return typeof s==='string'&&/^[a-zA-Z][a-zA-Z0-9_.-]{0,63}$/.test(s)?s:''} function fault(kind,e,code){ if(failed)return;failed=true; var err=e&&(e.error||e.reason),name=err&&err.name; post('creative.event',{event:'dcwp.page_error',payload:{kind:kind, error_class:['SyntaxError','TypeError','ReferenceError','RangeError','Error'].indexOf(name)>=0?name:'unknown', detail_code:label(code),element:label(e&&e.target&&e.target.tagName),line:e&&e.lineno||0,column:e&&e.colno||0}},true); } api.fail=function(code){fault('explicit_failure',null,code)}; window.addEventListener('click',function(e){click=e;setTimeout(function(){if(click===e)click=null},0)},true); window.addEventListener('error',function(e){ if(e.target!==window){var t=e.target;if(!t||!/^(IMG|LINK|SCRIPT)$/.test(t.tagName))return;var asset=label(t.getAttribute('data-dcwp-resource'));if(t.tagName==='IMG'&&t.hasAttribute('data-dcwp-optional')){if(!warned){warned=true;post('creative.event',{event:'dcwp.resource_warning',payload:{element:'IMG',detail_code:asset}})}return}fault('resource_error',e,asset);return} if(!ready&&e.error&&e.error.name==='SyntaxError')fault('startup_syntax',e); else if(click&&click.eventPhase!==0)fault('interaction_exception',e); else fault('js_exception',e); },true); window.addEventListener('unhandledrejection',function(e){fault('unhandled_rejection',e)}); } function boot(){if(ctx.placement!=='overlay'){api.ready();media()}}if(document.readyState==='loading')document.addEventListener('DOMContentLoaded',boot);else setTimeout(boot,0);})("
                            + bridge.context.toString().replace("<", "\\u003c").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
                            + ");").replace("</script", "<\\/script"), "</script>");
        }
        // Matches only a bare "<head>" tag, ignoring case; 6 is its length, so
        // "<html><head><title>" gives index 6 and insertion at 12. Without one, the prefixes go
        // before the whole source.
        final int headEnd = entrySource.toLowerCase(Locale.US).indexOf("<head>");
        final String html = headEnd >= 0
                ? entrySource.substring(0, headEnd + 6) + headPrefix + scriptPrefix
                + entrySource.substring(headEnd + 6)
                : MiscUtils.concatTriple(headPrefix, scriptPrefix, entrySource);
        // The base URL is the random origin plus the entrypoint path, encoded with '/' kept, so
        // relative links resolve inside the archive served by the web view client.
        next_web.loadDataWithBaseURL(
                MiscUtils.newBuilderWith(origin).append(Uri.encode(archive.entrypoint, "/")).toString(),
                html,
                "text/html",
                "UTF-8",
                null
        );
    }

    public final void dispatchPopupScene(
            int next, WebView callbackWebView, String sceneLiteral,
            SceneReporter reporter
    ) {
        // Stale posts, from an older generation or a replaced WebView, are dropped.
        if (!isActiveGeneration(next) || webView != callbackWebView) return;
        try {
            callbackWebView.evaluateJavascript(
                    "window.dispatchEvent(new CustomEvent('dirichlet:popupscene',"
                            + "{detail:JSON.parse(" + sceneLiteral + ")}))",
                    result -> {
                        // dispatchEvent answers "true" or "false"; any other result, such as when
                        // the script threw, is reported unless the page has since been replaced.
                        if (!isActiveGeneration(next) || callbackWebView != webView
                                || "true".equals(result) || "false".equals(result)) return;
                        reporter.report("WEB_CREATIVE_SCENE_DISPATCH_FAILED",
                                false, "js_evaluation", 0);
                    });
        } catch (RuntimeException error) {
            reporter.report("WEB_CREATIVE_SCENE_DISPATCH_FAILED",
                    false, error.getClass().getSimpleName(), 0);
        }
    }

    public final void scheduleProbe(String reason) {
        final WebView probed = webView;
        // Only one probe runs at a time, and only for a visible, focused page with an available
        // bridge that is not paused.
        if (paused || probeRunnable != null || host == null || !host.isAvailable()
                || probed == null || !probed.isShown()) return;
        if (!probed.hasWindowFocus()) return;
        final int expected = generation.get();
        // Fires after 3000 ms unless a reply cancels it first; the same instance is the probe's
        // token.
        final Runnable missing = () -> onProbeResponse(expected, probed, reason);
        probeRunnable = missing;
        mainHandler.postDelayed(missing, 3000L);
        // The probe script is queued behind the page's pending work on the WebView's own queue.
        probed.post(() -> runInputProbe(missing, expected, probed));
    }

    public final void onProbeResponse(int expected, WebView probed, String responseReason) {
        // Clearing the token first lets the next tap start a new probe.
        probeRunnable = null;
        // A timeout for a page that was replaced, hidden or lost focus is not reported.
        if (!isActiveGeneration(expected) || probed != webView || !probed.isShown()
                || !probed.hasWindowFocus()) return;
        final SceneReporter reporter = sceneReporter;
        if (reporter != null) reporter.report(responseReason, false, "js_response", 0);
    }

    public final void runInputProbe(Runnable runnable, int expected, WebView target) {
        // Skipped if this probe was cancelled or superseded before it ran.
        if (probeRunnable != runnable || !isActiveGeneration(expected) || target != webView) return;
        try {
            // The script "1" evaluates to "1", so any responsive page answers with exactly that.
            target.evaluateJavascript("1", result -> onProbeResult(runnable, result));
        } catch (RuntimeException error) {
            cancelProbe();
            final SceneReporter reporter = sceneReporter;
            if (reporter != null) {
                reporter.report("WEB_CREATIVE_INPUT_PROBE_FAILED", false,
                        error.getClass().getSimpleName(), 0);
            }
        }
    }

    public final void onProbeResult(Runnable runnable, String result) {
        // A reply after the timeout fired finds another or no token and changes nothing.
        if ("1".equals(result) && probeRunnable == runnable) cancelProbe();
    }

    public final void cancelProbe() {
        if (probeRunnable != null) mainHandler.removeCallbacks(probeRunnable);
        probeRunnable = null;
    }

    public final void applyMediaMuted(WebView callbackWebView, String mutedLiteral) {
        // Skipped when the WebView was replaced before the post ran.
        if (callbackWebView != webView) return;
        callbackWebView.evaluateJavascript(
                "(function(m){window.__dirichletWebMediaMuted=m;"
                        + "[].slice.call(document.querySelectorAll('video')).forEach(function(v){v.muted=m});"
                        + "return m})(" + mutedLiteral + ")",
                null);
    }

    /** Forwards a shake event, given as JSON, to the mounted creative page. */
    public final void sendToCreative(String messageJson) {
        final WebView target = webView;
        if (target == null || released || messageJson == null) return;
        // Messages over 1024 characters are dropped without any report.
        if (messageJson.length() > 1024) return;
        final String messageLiteral = JSONObject.quote(messageJson);
        final int expected = generation.get();
        target.post(() -> dispatchShake(expected, target, messageLiteral));
    }

    public final boolean isActiveGeneration(int expected) {
        // A generation matches only while not released, so release invalidates all pending work at
        // once.
        return !released && generation.get() == expected;
    }

    public final byte[] loadArchive(int remoteIntegrity, String archiveUri) throws Exception {
        final Uri parsed = Uri.parse(archiveUri);
        // For example, 1000 gives 1000, while 0 or 64 MiB gives 32 MiB.
        final int limit = remoteIntegrity > 0
                ? Math.min(remoteIntegrity, MAXIMUM_ARCHIVE_BYTES)
                : MAXIMUM_ARCHIVE_BYTES;
        if ("bundle".equals(parsed.getScheme()) && parsed.getHost() != null
                && archiveUri.matches("bundle://[a-zA-Z0-9_-]{1,64}")) {
            return readArchive(getContext().getAssets().open(
                    "dirichlet/" + parsed.getHost() + ".dcwp"), limit);
        }
        // Any other URI must use the file scheme with no authority and a path.
        if (!"file".equalsIgnoreCase(parsed.getScheme())
                || (parsed.getAuthority() != null && !parsed.getAuthority().isEmpty())
                || parsed.getPath() == null) {
            throw new Exception("WEB_CREATIVE_LOCAL_ARCHIVE_URI_REQUIRED");
        }
        final File file = new File(parsed.getPath());
        // The size is checked before opening, and readArchive enforces the limit again while
        // reading.
        if (!file.isFile() || file.length() <= 0 || file.length() > limit) {
            throw new Exception("WEB_CREATIVE_LOCAL_ARCHIVE_INVALID");
        }
        return readArchive(new FileInputStream(file), limit);
    }

    // Reads the whole stream up to the given size and closes it.
    public static byte[] readArchive(InputStream input, int maximumBytes)
            throws Exception {
        // Both streams are closed even when the limit is exceeded.
        try (InputStream source = input;
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            final byte[] buffer = new byte[16 * 1024];
            int total = 0;
            int read;
            while ((read = source.read(buffer)) >= 0) {
                total += read;
                // The check runs on the running total before writing, so with a 20000-byte limit
                // the second 16384-byte read brings it to 32768 and throws.
                if (total > maximumBytes) throw new Exception("WEB_CREATIVE_ARCHIVE_TOO_LARGE");
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        }
    }

    public final void releaseWebView() {
        // Fields are cleared before the WebView is destroyed, so callbacks that compare against
        // webView see a mismatch.
        cancelProbe();
        sceneReporter = null;
        final WebView current = webView;
        webView = null;
        final CreativeBridge currentHost = host;
        host = null;
        if (currentHost != null) currentHost.release();
        if (current != null) {
            // The view is removed from the layout before it is stopped and destroyed.
            removeView(current);
            current.stopLoading();
            current.removeAllViews();
            current.destroy();
        }
    }

    public final void sendHostEvent(String type, String creativeKey, String eventNonce,
            String eventSessionId, String reason, String source, int status) {
        try {
            final JSONObject event = new JSONObject();
            event.put("type", type);
            event.put("bridge_version", BRIDGE_VERSION);
            event.put("nonce", eventNonce);
            event.put("session_id", eventSessionId);
            event.put("creative_key", creativeKey);
            event.put("reason", reason);
            // The payload, holding the source and the status code, is added only when a source is
            // given.
            if (!source.isEmpty()) {
                event.put("payload", new JSONObject().put("source", source).put("code", status));
            }
            // Any failure while building or posting is ignored, so reporting never throws into the
            // mount or teardown paths.
            runtime.postIntEvent(instanceId, surfaceId, event.toString());
        } catch (Throwable ignored) {
        }
    }
}
