/*
 * Hosts a WebView in the widget frame and reports to the mounter as events: page start and finish
 * states, main-frame load errors, refused navigations, messages the page posts through the "nsh"
 * interface, and script evaluation results. The mounter drives it through configure, load,
 * command, evaluate, cancelEvaluation and destroy. Evaluations are kept by request id and run a
 * preparation script, then poll every 25 ms until the page reports ok or error. A new document,
 * disabling JavaScript, loss of the render process or disposal ends each pending evaluation with
 * an error reply. The disposed and processGone flags are checked before most work so nothing
 * reaches a destroyed WebView.
 */
package com.melritec.nsh;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import kotlin.coroutines.jvm.internal.Boxing;

@SuppressLint({"ViewConstructor", "SetJavaScriptEnabled"})
final class WebBox extends WidgetBox {
    // Cap, in UTF-8 bytes, on an evaluation envelope; runEvaluation also derives its raw-length
    // precheck from it.
    private static final int MAX_ENVELOPE_BYTES = 1049600;

    private final WebView web;
    // Used only for evaluation polls, so destroy can clear every queued poll with
    // removeCallbacksAndMessages(null).
    private final Handler evaluationHandler = new Handler(Looper.getMainLooper());
    // Pending evaluations by request id; active() compares identity against the entry, so
    // callbacks from a replaced or removed evaluation are ignored.
    private final HashMap<Integer, Evaluation> evaluations = new HashMap<>();
    // disposed is set by destroy; processGone is set once the render process is lost, after which
    // the WebView is already destroyed.
    private boolean disposed;
    private boolean processGone;
    // Last applied source; null until the first configure, which is also the only call that
    // applies incognito settings.
    private Object[] source;
    private String injected;
    private String injectedBefore;
    // Cached so setUserAgentString is called only when the value changes.
    private String userAgent;
    private boolean scrollable = true;

    private WebBox(final Context context, final Mounter mounter, final int id, final WebView web) {
        super(context, mounter, id, web);
        this.web = web;
        web.getSettings().setDomStorageEnabled(true);
        // Exposes Bridge to page scripts as window.nsh; only methods annotated with
        // JavascriptInterface are reachable from the page.
        web.addJavascriptInterface(new Bridge(), "nsh");
        web.setWebViewClient(new Client());
        web.setWebChromeClient(new Chrome());
        // Keep the gesture away from the parent; when not scrollable,
        // swallow moves so the page itself stays put.
        web.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                view.getParent().requestDisallowInterceptTouchEvent(true);
            return !scrollable && event.getActionMasked() == MotionEvent.ACTION_MOVE;
        });
    }

    // Creating a WebView can throw a RuntimeException; the mounter then gets an ERROR event with
    // ERR_FEATURE_UNAVAILABLE_ON_PLATFORM and a plain Box is returned, so callers must not assume
    // a WebBox.
    public static Box make(final Context context, final Mounter mounter, final int id) {
        final WebView web;
        try {
            web = new WebView(context);
        } catch(final RuntimeException e) {
            Log.w("nsh", "WebView is not available: " + e);
            mounter.eventMap(id, Native.ERROR, new String[]{"message", "code"},
                    new Object[]{"WebView is not available: " + e.getMessage(),
                            "ERR_FEATURE_UNAVAILABLE_ON_PLATFORM"});
            return new Box(context, mounter, id);
        }
        return new WebBox(context, mounter, id, web);
    }

    public final class Bridge {
        @JavascriptInterface
        public void postMessage(final String data) {
            // WebView calls interface methods on a background thread, so the flags are read and
            // the MESSAGE event sent only after posting to the view's UI thread.
            post(() -> {
                if (!disposed && !processGone)
                    mounter.eventMap(id, Native.MESSAGE, new String[]{"data"},
                            new Object[]{data});
            });
        }
    }

    public final class Client extends WebViewClient {
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap icon) {
            if (disposed || processGone)
                return;
            // Pending evaluations belong to the previous document, so each gets an aborted reply
            // before injectedBefore runs on the new one.
            cancelEvaluations("ERR_NSH_WEBVIEW_ABORTED", "The document navigated");
            if (injectedBefore != null)
                view.evaluateJavascript(injectedBefore, null);
            // Sends the URL with loading true on channel 25; onPageFinished sends the same fields
            // with loading false on channel 7, after the injected script runs.
            state(25, url, true);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            if (disposed || processGone)
                return;
            if (injected != null)
                view.evaluateJavascript(injected, null);
            state(7, url, false);
        }

        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request,
                final WebResourceError error) {
            // Only main-frame failures become ERROR events; failed subresources and iframe loads
            // are ignored.
            if (!disposed && !processGone && request.isForMainFrame())
                mounter.eventMap(id, Native.ERROR, new String[]{"message", "url"},
                        new Object[]{String.valueOf(error.getDescription()),
                                request.getUrl().toString()});
        }

        @Override
        public boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
            if (disposed || processGone)
                return true;
            // Set before cancelling so cancelEvaluation skips cleanup scripts on the dead view;
            // the view is then removed and destroyed here, and destroy() later skips that step.
            processGone = true;
            cancelEvaluations("ERR_NSH_WEBVIEW_ABORTED",
                    "The web content process terminated");
            removeView(web);
            web.destroy();
            // Returning true reports the loss as handled; returning false would let WebView end
            // the app process.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,
                final WebResourceRequest request) {
            // Returning true cancels the navigation: after disposal all are blocked, subframe
            // navigations pass unchecked, and a main-frame URL must pass allowsWebview.
            if (disposed || processGone)
                return true;
            if (!request.isForMainFrame())
                return false;
            final var url = request.getUrl().toString();
            if (mounter.allowsWebview(url))
                return false;
            Log.w("nsh", "web view navigation to " + url + " is not granted");
            // A refused URL is reported as ERR_ACCESS_DENIED, with the URL in the message and in
            // its own field.
            mounter.eventMap(id, Native.ERROR, new String[]{"message", "code", "url"},
                    new Object[]{"navigation to " + url + " is not granted",
                            "ERR_ACCESS_DENIED", url});
            return true;
        }
    }

    /**
     * Asks the OS for camera/microphone capture on behalf of a web view.
     * Request dialogs need an {@link Activity}; other hosts deny.
     */
    public final class Chrome extends WebChromeClient {
        /**
         * Keeps only audio and video capture resources the mounter allows as "microphone" or
         * "camera", checks the matching runtime permissions, then grants, denies or asks through
         * MediaPermissions. Example: audio plus video with only "camera" allowed grants just the
         * video resource once CAMERA is held.
         */
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            final var granted = new ArrayList<String>();
            final var platform = new ArrayList<String>();
            for(final var resource : request.getResources()) {
                final String kind, permission;
                if(PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                    kind = "microphone";
                    permission = Manifest.permission.RECORD_AUDIO;
                } else if(PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                    kind = "camera";
                    permission = Manifest.permission.CAMERA;
                } else continue;
                if(mounter.allowsWebMedia(kind)){
                    granted.add(resource);
                    platform.add(permission);
                } else Log.w("nsh", "web view " + kind
                        + " capture is not granted: add it to capabilities.webview.media");
            }
            // Also reached when the page asked only for resources other than audio and video
            // capture.
            if(granted.isEmpty()) {
                request.deny();
                return;
            }
            final var resources = granted.toArray(new String[0]);
            final var context = getContext();
            final var missing = new ArrayList<String>();
            for(final var permission : platform)
                if(context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    missing.add(permission);
            if(missing.isEmpty()) {
                // Grants only the allowed subset, which can be smaller than
                // request.getResources().
                request.grant(resources);
                return;
            }
            if(!(context instanceof Activity)) {
                request.deny();
                return;
            }
            // The request stays open until the dialog is answered; ok is true only if every
            // missing permission was granted.
            MediaPermissions.of((Activity) context).ask(missing.toArray(new String[0]), ok -> {
                if(ok) request.grant(resources); else request.deny();
            });
        }
    }

    /**
     * Headless retained fragment that asks for platform permissions and hands
     * each waiting caller the answer to its own request.
     */
    public static final class MediaPermissions extends Fragment {
        /**
         * Marks this fragment's permission results; results with any other code go to the
         * superclass.
         */
        private static final int CODE = 20225;
        private static final String TAG = "com.melritec.nsh.WebBox.MediaPermissions";

        /**
         * Callers waiting in order for their dialog. The first one is the current dialog's caller.
         */
        private final List<Consumer<Boolean>> waiting =
                new ArrayList<>();
        /**
         * Permissions asked by each waiting caller, index-aligned with waiting.
         */
        private final List<String[]> asked = new ArrayList<>();

        /**
         * commitNow adds the fragment synchronously, so a second call right after finds it by tag
         * instead of adding a duplicate.
         */
        public static MediaPermissions of(final Activity activity) {
            final var manager = activity.getFragmentManager();
            var permissions = (MediaPermissions) manager.findFragmentByTag(TAG);
            if(permissions == null) {
                permissions = new MediaPermissions();
                manager.beginTransaction().add(permissions, TAG).commitNow();
            }
            return permissions;
        }

        /**
         * Only the caller that makes the queue non-empty starts a dialog; later callers wait until
         * onRequestPermissionsResult starts theirs.
         */
        public void ask(final String[] permissions, final Consumer<Boolean> result) {
            waiting.add(result);
            asked.add(permissions);
            // One platform dialog at a time; bursts queue their requests.
            if(waiting.size() == 1) requestPermissions(permissions, CODE);
        }

        @Override
        public void onCreate(final Bundle instance) {
            super.onCreate(instance);
            // Retained across activity recreation, so the waiting queue survives a rotation while
            // a dialog is open.
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(final int code, final String[] permissions,
                final int[] results) {
            if(code != CODE) {
                super.onRequestPermissionsResult(code, permissions, results);
                return;
            }
            // True only if there is at least one result and every one is PERMISSION_GRANTED;
            // [GRANTED, DENIED] and an empty array both give false.
            var granted = results.length > 0;
            for(final var result : results)
                granted &= result == PackageManager.PERMISSION_GRANTED;
            // A result that arrives with no waiting caller is dropped.
            if(waiting.isEmpty()) return;
            // The answered caller is removed and the next dialog started before the callback runs,
            // so a callback that calls ask() queues or starts a fresh dialog.
            final var settled = waiting.remove(0);
            asked.remove(0);
            if(!waiting.isEmpty()) requestPermissions(asked.get(0), CODE);
            settled.accept(granted);
        }
    }

    // One pending evaluate call; poll is built once so removeCallbacks finds the exact Runnable
    // that postDelayed queued, and generation is echoed back in each reply.
    public final class Evaluation {
        final int request;
        final String generation;
        final String pollScript;
        final String cleanupScript;
        final Runnable poll;

        public Evaluation(final int request, final String generation, final String pollScript,
                final String cleanupScript) {
            this.request = request;
            this.generation = generation;
            this.pollScript = pollScript;
            this.cleanupScript = cleanupScript;
            poll = () -> runEvaluation(this, pollScript);
        }
    }

    // Fails after disposal, after renderer loss, or once the map no longer holds this exact
    // object, as when a new evaluation took over the same id.
    private boolean active(final Evaluation pending) {
        return !disposed && !processGone && evaluations.get(pending.request) == pending;
    }

    private void cancelEvaluations(final String code, final String message) {
        // Iterates a copy because cancelEvaluation removes entries; each request is cancelled,
        // then answered with the given code.
        for(final var pending : evaluations.values().toArray(new Evaluation[0])) {
            cancelEvaluation(pending.request);
            evaluationError(pending.request, pending.generation, code, message);
        }
    }

    // The script must return a string whose text is a JSON object with a status. Example:
    // returning {"status":"pending"} arrives JSON-quoted, nextValue unquotes it, and the poll
    // reruns 25 ms later; ok or error forwards the envelope, any other status is an invalid
    // response.
    private void runEvaluation(final Evaluation pending, final String script) {
        if(!active(pending)) return;
        try {
            web.evaluateJavascript(script, raw -> {
                if(!active(pending)) return;
                try {
                    // A null result, a result that is not a JSON string, or a missing status all
                    // end in the ERR_NSH_WEBVIEW_SCRIPT reply.
                    if(raw == null) throw new JSONException("");
                    // JSON quoting can grow each byte to six characters, plus two quotes.
                    if(raw.length() > 6 * MAX_ENVELOPE_BYTES + 2) {
                        // With the current cap, raw text longer than 6,297,602 characters is
                        // rejected without parsing; shorter text is still measured after decoding.
                        failEvaluation(pending, "ERR_NSH_QUOTA_EXCEEDED",
                                "The JavaScript result is too large");
                        return;
                    }
                    final var parsed = new JSONTokener(raw).nextValue();
                    if(!(parsed instanceof String)) throw new JSONException("");
                    final var envelope = (String) parsed;
                    // Measured in UTF-8 bytes, so a multibyte character counts several times
                    // against the cap.
                    if(envelope.getBytes(StandardCharsets.UTF_8).length > MAX_ENVELOPE_BYTES) {
                        failEvaluation(pending, "ERR_NSH_QUOTA_EXCEEDED",
                                "The JavaScript result is too large");
                        return;
                    }
                    final var state = new JSONObject(envelope).getString("status");
                    if(state.equals("pending"))
                        evaluationHandler.postDelayed(pending.poll, 25);
                    else if(state.equals("ok") || state.equals("error"))
                        finishEvaluation(pending, envelope);
                    else throw new JSONException("");
                } catch(final JSONException e) {
                    failEvaluation(pending, "ERR_NSH_WEBVIEW_SCRIPT",
                            "WebView returned an invalid evaluation response");
                }
            });
        } catch(final RuntimeException e) {
            // If evaluateJavascript itself throws, the evaluation ends at once with
            // ERR_NSH_WEBVIEW_SCRIPT.
            failEvaluation(pending, "ERR_NSH_WEBVIEW_SCRIPT",
                    "WebView could not evaluate JavaScript");
        }
    }

    // Both this and finishEvaluation recheck active() and remove the entry before replying, so a
    // pending request is answered at most once.
    private void failEvaluation(final Evaluation pending, final String code,
            final String message) {
        if(!active(pending)) return;
        cancelEvaluation(pending.request);
        evaluationError(pending.request, pending.generation, code, message);
    }

    private void finishEvaluation(final Evaluation pending, final String envelope) {
        if(!active(pending)) return;
        cancelEvaluation(pending.request);
        evaluationReply(pending.request, pending.generation, envelope);
    }

    private void evaluationError(final int request, final String generation,
            final String code, final String message) {
        // Builds the same envelope shape a script reply uses; quote escapes code and message so
        // the result stays valid JSON.
        evaluationReply(request, generation, "{\"status\":\"error\",\"code\":" + JSONObject.quote(code)
                + ",\"message\":" + JSONObject.quote(message) + "}");
    }

    private void evaluationReply(final int request, final String generation,
            final String envelope) {
        // The request id is sent as a double, next to the envelope text and the generation given
        // to evaluate.
        mounter.eventMap(id, Native.WEB_EVALUATION,
                new String[]{"id", "data", "generation"},
                new Object[]{(double) Boxing.boxInt(request), envelope, generation});
    }

    // Builds the fields once and sends them on the given channel and on NAVIGATION_STATE_CHANGE,
    // each only if the mounter wants it; a null title becomes "".
    private void state(final int channel, final String url, final boolean loading) {
        final var names = new String[]{"url", "title", "loading", "canGoBack", "canGoForward"};
        final Object[] values = {url, Objects.toString(web.getTitle(), ""), loading,
                web.canGoBack(), web.canGoForward()};
        if(mounter.wants(id, channel))
            mounter.eventMap(id, channel, names, values);
        if(mounter.wants(id, Native.NAVIGATION_STATE_CHANGE))
            mounter.eventMap(id, Native.NAVIGATION_STATE_CHANGE, names, values);
    }

    // Removes the entry and its queued poll without sending a reply; the cleanup script runs only
    // on a live view and its failures are ignored, so callers that owe a reply send it themselves.
    public void cancelEvaluation(final int request) {
        final var pending = evaluations.remove(request);
        if(pending == null) return;
        evaluationHandler.removeCallbacks(pending.poll);
        if(disposed || processGone) return;
        try {
            web.evaluateJavascript(pending.cleanupScript, null);
        } catch(final RuntimeException ignored) {
            // Cleanup is best effort; there is no result to report.
        }
    }

    // Commands 4 to 6 replace the document through history, so evaluations are aborted first; 7
    // stops loading, 8 runs data as script, 9 delivers data as a window message event, other
    // values do nothing.
    public void command(final int command, final String data) {
        if(disposed || processGone) return;
        if(command >= 4 && command <= 6)
            cancelEvaluations("ERR_NSH_WEBVIEW_ABORTED", "The document navigated");
        switch(command) {
            case 4: web.reload(); break;
            case 5: web.goBack(); break;
            case 6: web.goForward(); break;
            case 7: web.stopLoading(); break;
            case 8:
                web.evaluateJavascript(data, null);
                break;
            case 9:
                // quote turns data into a JavaScript string literal, so a"b is sent as "a\"b" and
                // page code sees the original text in event.data.
                web.evaluateJavascript(
                        "window.dispatchEvent(new MessageEvent('message', { data: "
                                + JSONObject.quote(data) + " }));", null);
                break;
            default:
                break;
        }
    }

    public void configure(final Object[] source, final String injected, final String injectedBefore,
            final String userAgent, final boolean scrollable, final boolean javascript,
            final boolean incognito) {
        if(disposed || processGone) return;
        // Runs before setJavaScriptEnabled(false) below, so cleanup scripts still execute.
        if(!javascript)
            cancelEvaluations("ERR_NSH_WEBVIEW_SCRIPT", "JavaScript is disabled");
        // Applied only on the first call, when no source is stored yet; enabling incognito later
        // changes nothing.
        if(this.source == null && incognito) {
            final var settings = web.getSettings();
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setSaveFormData(false);
        }
        final var scriptsChanged = !Objects.equals(injected, this.injected)
                || !Objects.equals(injectedBefore, this.injectedBefore);
        this.injected = injected;
        this.injectedBefore = injectedBefore;
        this.scrollable = scrollable;
        web.setVerticalScrollBarEnabled(scrollable);
        web.setHorizontalScrollBarEnabled(scrollable);
        web.getSettings().setJavaScriptEnabled(javascript);
        if(!Objects.equals(userAgent, this.userAgent)) {
            this.userAgent = userAgent;
            web.getSettings().setUserAgentString(userAgent);
        }
        // Skips loading when the source is element-wise equal to the last one and neither script
        // changed. Example: the same URL with a new injected value loads that URL again so the new
        // script runs.
        if(this.source != null && Arrays.equals(source, this.source) && !scriptsChanged)
            return;
        this.source = source;
        // source[0] must be an Integer: 1 loads source[1] as a URL, 2 loads source[1] as HTML with
        // base URL source[2], other values load nothing, and only 0 leaves evaluations running.
        if((int) source[0] != 0)
            cancelEvaluations("ERR_NSH_WEBVIEW_ABORTED", "The document navigated");
        switch((int) source[0]) {
            case 1: web.loadUrl((String) source[1]); break;
            case 2: web.loadDataWithBaseURL((String) source[2], (String) source[1], "text/html",
                    "UTF-8", null); break;
            default: break;
        }
    }

    // Evaluations are cancelled before disposed is set so their cleanup scripts still run; after
    // renderer loss the view is already gone, so only the flag and poll clearing apply.
    public void destroy() {
        if(disposed) return;
        cancelEvaluations("ERR_NSH_WEBVIEW_ABORTED", "The web view was disposed");
        disposed = true;
        evaluationHandler.removeCallbacksAndMessages(null);
        if(processGone) return;
        web.stopLoading();
        removeView(web);
        web.destroy();
    }

    // Dropped silently after disposal; renderer loss or disabled JavaScript answers at once with
    // an error. An evaluation already under this id is cancelled without a reply before the new
    // one is stored and its preparation script run.
    public void evaluate(final int request, final String generation, final String preparation,
            final String poll, final String cleanup) {
        if(disposed) return;
        if(processGone || !web.getSettings().getJavaScriptEnabled()) {
            evaluationError(request, generation,
                    processGone ? "ERR_NSH_WEBVIEW_ABORTED" : "ERR_NSH_WEBVIEW_SCRIPT",
                    processGone ? "The web content process terminated"
                            : "JavaScript is disabled");
            return;
        }
        cancelEvaluation(request);
        final var pending = new Evaluation(request, generation, poll, cleanup);
        evaluations.put(request, pending);
        runEvaluation(pending, preparation);
    }

    public void load(final String url, final Map<String, String> headers) {
        if(disposed || processGone)
            return;
        cancelEvaluations("ERR_NSH_WEBVIEW_ABORTED", "The document navigated");
        // Headers go only to this load; evaluations were aborted above since the document is
        // replaced.
        web.loadUrl(url, headers);
    }
}
