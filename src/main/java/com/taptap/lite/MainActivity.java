/*
 * Hosts a page engine view that runs a signed page package and links the page's host calls to
 * native services for sign-in, game launch, storage, deep links, review images and network state.
 * onCreate sets up the window, the back-gesture frame, the engine view, the native bridge, the
 * host call handlers and the game controller, while a single background thread copies the package
 * out of the APK and verifies it against a bundled root key. The verified package and the
 * UI-thread setup meet under packageLock: the package is run only once both hostReadyForPackage
 * and pendingPackage are set, and packageSubmitted makes that happen at most once. The page calls
 * in through named handlers that answer through an NshHostReply, and the activity pushes events
 * back with send. Lifecycle callbacks forward foreground state to the page, the bridge and the
 * game controller, and onDestroy releases everything in a fixed order with the engine view last.
 */
package com.taptap.lite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.os.Trace;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melritec.nsh.NshBackView;
import com.melritec.nsh.NshHostReply;
import com.melritec.nsh.NshPackage;
import com.melritec.nsh.NshTrust;
import com.melritec.nsh.NshView;
import com.taptap.lite.game.PackedGameNatives;
import com.taptap.lite.host.AbnormalExitCollector;
import com.taptap.lite.host.CrashHost;
import com.taptap.lite.host.GameLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsDatabase;
import unnamed.AdmittedLaunch;
import unnamed.NshReplyConsumer;
import unnamed.ActionClickListener;
import unnamed.AdShowTask2;
import unnamed.AnalyticsClient;
import unnamed.AnalyticsRefs;
import unnamed.ApiRoutePlan;
import unnamed.AttemptIds;
import unnamed.AudioFocus;
import unnamed.BackMotionProfile;
import unnamed.BooleanCallback;
import unnamed.BridgeUtils;
import unnamed.CallerInfo;
import unnamed.CacheSupport;
import unnamed.Checks;
import unnamed.ConsentState;
import unnamed.CommonUtils2;
import unnamed.CoreUtils;
import unnamed.DbCallback;
import unnamed.DeeplinkEvent;
import unnamed.DefaultNetworkCallback;
import unnamed.EdgeToEdgeApi30;
import unnamed.Enums;
import unnamed.FallbackTask;
import unnamed.ForegroundEvent;
import unnamed.FrameRateApi35;
import unnamed.GameEventListener;
import unnamed.GameLaunchController;
import unnamed.HomeLaunchManager;
import unnamed.GamePrefetcher;
import unnamed.GameSessions;
import unnamed.GameWarmup;
import unnamed.GlassContainer;
import unnamed.DirectHandlerExecutor;
import unnamed.HostBridge3;
import unnamed.HostEventBus;
import unnamed.HostReplyDispatcher;
import unnamed.HostReplyHolder;
import unnamed.HostSupport;
import unnamed.IdentitySnapshot;
import unnamed.InstallReferralRequest;
import unnamed.LaunchRequestArgs;
import unnamed.LaunchCredentials;
import unnamed.LaunchDecision;
import unnamed.LaunchDecisionSwitch;
import unnamed.LaunchMessages;
import unnamed.LinkValidator;
import unnamed.MediaUtils;
import unnamed.LiteComponentFactory;
import unnamed.NativeBridge;
import unnamed.NavigationBarsApi29;
import unnamed.NetworkStatus;
import unnamed.NetworkWatchTask;
import unnamed.HostReplyTask;
import unnamed.PersonalizationSync;
import unnamed.PrefetchReset;
import unnamed.RecentGameTask;
import unnamed.ReferralTask;
import unnamed.ReviewImageException;
import unnamed.ReviewImages;
import unnamed.ReviewRecordTask;
import unnamed.ReviewRecordWrite;
import unnamed.SessionEvent;
import unnamed.SessionEventType;
import unnamed.SoundEffectPlayer;
import unnamed.SwipeBackComponent;
import unnamed.LaunchTask;
import unnamed.StartupPerfTracker;
import unnamed.StatusBarsApi29;
import unnamed.StorageBridge;
import unnamed.StorageTask;
import unnamed.Threads;
import unnamed.TraceSampler;
import unnamed.MainActivityDrawListener;
import unnamed.UserProfile;
import unnamed.UserStore;
import unnamed.UserProfiles;
import unnamed.WebPageDialog;

/**
 * All state is owned by the main thread except what packageLock and pickLock guard, which the
 * background package thread also touches.
 */
public final class MainActivity extends Activity {
    /**
     * The verified package's appId must equal this value exactly, or the package is closed and
     * startup fails with package_id_mismatch.
     */
    private static final String PAGE_ID = "com.dirichlet.taptaplite.nsh";
    /**
     * Text asset holding the trusted root key; it is trimmed before use, and an empty result fails
     * startup with root_key_empty.
     */
    private static final String ASSET_ROOT = "nsh/root.pub";
    /**
     * Asset path of the page package; inside the APK zip it is looked up as "assets/" plus this
     * path, and the cache metadata stores it so a changed path invalidates the cached copy.
     */
    private static final String ASSET_PACKAGE = "nsh/product.nshpkg";
    private static final String TAG = "LiteNsh";
    /**
     * Shown full-screen by showFailureView when any startup or engine step fails.
     */
    private static final String FAILURE_TEXT = "页面加载失败，请重新打开应用";
    /**
     * Page event that carries {tappableBottom}, the bottom inset computed from window insets and
     * screen density.
     */
    static final String EVENT_TAPPABLE_BOTTOM = "lite.windowInsets";
    /**
     * onActivityResult offers every result to the bridge's activityResults first, and only results
     * it does not claim are matched against this code.
     */
    private static final int REQUEST_PICK_REVIEW_IMAGES = 4101;
    /**
     * Lowercase hosts an external https link may target when the page does not ask for system
     * presentation; the URI host is lowercased with Locale.ROOT before the lookup.
     */
    private static final Set<String> URL_HOSTS = Collections.unmodifiableSet(
            new HashSet<String>(java.util.Arrays.asList("www.taptap.cn", "www.taptap.com")));
    /**
     * This key and the next carry the deep-link dedupe state through activity recreation so a
     * consumed link is not offered again.
     */
    private static final String STATE_LAUNCH_KEY = "lite.deeplink.launchKey";
    private static final String STATE_LAUNCH_CONSUMED = "lite.deeplink.launchConsumed";

    /**
     * Capability grant handed to the engine: network access to any host, the host calls the page
     * may make, clipboard and status bar. Every handler name registered in registerEntryHandlers
     * appears in the host list. A false return from setGrantedCapabilities is only logged, and
     * startup continues.
     */
    static final String CAPABILITIES = "{"
            + "\"network\":{\"hosts\":[\"*\"]},"
            + "\"host\":[\"lite.request\",\"lite.cancel\",\"lite.account\",\"lite.personalInfo\",\"lite.carrierPresented\","
            + "\"lite.preferences\",\"lite.videoOnWiFi\",\"lite.appInfo\","
            + "\"lite.appUpdate\",\"lite.storage\",\"lite.privacy\",\"lite.personalized\",\"lite.uiSound\","
            + "\"lite.ready\","
            + "\"lite.openURL\","
            + "\"lite.play\","
            + "\"lite.gameWarmup\","
            + "\"lite.pickReviewImages\","
            + "\"lite.uploadReviewImage\","
            + "\"lite.reviewRecord\","
            + "\"lite.gid\","
            + "\"lite.deeplink.take\","
            + "\"lite.teenMode\","
            + "\"lite.analytics\","
            + "\"lite.crash\","
            + "\"lite.video\","
            + "\"lite.videoPreparationChanged\","
            + "\"lite.launchAttempt\","
            + "\"lite.network\""
            + "],"
            + "\"clipboard\":true,"
            + "\"statusBar\":true"
            + "}";

    /**
     * These five values go to setLimits in order: memory in MB, stack in KB, package load time in
     * ms, per-call time in ms and node count.
     */
    private static final int LIMIT_MEMORY_MB = 256;
    private static final int LIMIT_STACK_KB = 4096;
    private static final int LIMIT_LOAD_MS = 10_000;
    private static final int LIMIT_CALL_MS = 2_000;
    private static final int LIMIT_MAX_NODES = 200_000;

    /**
     * Guards pickSession and each session's handled flag, which the main thread and the io thread
     * both touch during image import.
     */
    private final Object pickLock = new Object();
    /**
     * One thread runs package verification and review image imports in submission order; onDestroy
     * calls shutdownNow, after which a later execute throws RejectedExecutionException.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor(
            runnable -> Threads.newThread(runnable, "lite-package", true));
    /**
     * Posts package submission back to the main thread after the io thread verifies it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards pendingPackage, hostReadyForPackage and packageSubmitted, the handshake between
     * verification on io and setup on the main thread.
     */
    private final Object packageLock = new Object();

    /**
     * Created as an NshBackView; set to null in onDestroy, so callbacks copy it to a local and
     * check for null.
     */
    private NshView shell;
    /**
     * Set once in onDestroy; callbacks from the page, the network watcher and the io thread check
     * it before touching the view or the game.
     */
    private boolean destroyed;
    /**
     * Keeps showFailureView to a single overlay however many failures are reported.
     */
    private boolean failureShown;

    private GlassContainer backFrame;

    /**
     * Buffers at most one pending deep link and is cleared in onDestroy; its initialized flag is
     * set once the page reports ready.
     */
    private LinkValidator deeplinks;
    /**
     * Dedupe key of the last offered launch link plus referrer, saved with launchConsumed in
     * onSaveInstanceState.
     */
    private String launchKey;
    private boolean launchConsumed;
    /**
     * Runnable that ends the current network watch; run when handlers are registered again and in
     * onDestroy.
     */
    private Runnable networkAccessUnsubscribe;
    /**
     * Last network status read or sent to the page; reportNetworkStatus drops a status that equals
     * it.
     */
    private NetworkStatus lastNetworkStatus;
    /**
     * Set when the watcher is registered so the onResume of the same start does not send a status
     * that was just read.
     */
    private boolean skipFirstResumeNetworkPoll;

    private NativeBridge bridge;
    private GameLaunchController game;
    private HostReplyDispatcher reviewRecords;
    /**
     * At most one image pick is active; it is cleared by settle.
     */
    private HostReplyHolder pickSession;
    /**
     * At most one in-app web page dialog; opening another dismisses the previous one.
     */
    private WebPageDialog policyPage;
    private StartupPerfTracker startupPerf;
    /**
     * Only ever set to true, through markUiSoundWarmRequested.
     */
    private boolean uiSoundWarmRequested;
    /**
     * A verified package waiting for the host to be ready; owned here until submitted or closed.
     */
    private NshPackage pendingPackage;
    private boolean hostReadyForPackage;
    private boolean packageSubmitted;
    /**
     * -1 means nothing has been reported yet, so the first value from insets is always sent.
     */
    private int reportedTappableBottom = -1;

    /**
     * Builds the host in a fixed order: window setup, the view tree and engine limits, the
     * back-motion frame, the native bridge, page components, host handlers and the game
     * controller, then deep-link handling and finally the package handshake. A failure in the
     * bridge shows the failure view but setup continues with a null bridge.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        startupMark("lite.startup.create");
        // A non-null saved state means the activity was recreated, which the perf tracker records
        // and which switches deep-link handling to the restore path below.
        final boolean processRestored = savedInstanceState != null;
        startupPerf = StartupPerfTracker.create(getIntent(), processRestored);
        super.onCreate(savedInstanceState);

        // Bundled verification starts here, before the heavy view setup, so copying and verifying
        // overlap with it; a dev page request postpones it until the dev loader has had its
        // chance.
        final boolean devRequested = hasDevPageIntent();
        if (!devRequested) {
            startBundledPageVerification();
        }
        Checks.init(getApplication(), false);
        configureSystemBars();
        configureHighRefreshRate();

        // The frame is both the content root and the system back driver once a motion profile is
        // attached; its insets listener feeds the tappable-bottom event.
        final GlassContainer frame = new GlassContainer(this);
        backFrame = frame;
        frame.setOnApplyWindowInsetsListener((view, insets) ->
                publishInsets(view, insets));
        setContentView(frame);
        shell = new NshBackView(this);

        shell.setStorageDirectory(new File(getFilesDir(), "nsh/storage"));
        try {
            // The engine may read media only under nsh/review-images, where picked review images
            // are imported.
            final File reviewImages = new File(getFilesDir(), "nsh/review-images");
            reviewImages.mkdirs();
            shell.setMediaReadRoots(new File[]{reviewImages});
        } catch (IllegalArgumentException exc) {
            fail("media_root_refused");
            return;
        }
        shell.setLimits(LIMIT_MEMORY_MB, LIMIT_STACK_KB, LIMIT_LOAD_MS,
                LIMIT_CALL_MS, LIMIT_MAX_NODES);
        // The engine always lays out at a font scale of 1.0.
        shell.setFontScale(1.0f);

        if (!shell.setGrantedCapabilities(CAPABILITIES)) {
            Log.e(TAG, "event=capability_grant_invalid");
        }
        shell.setErrorListener(message -> onEngineError(message));
        frame.addView(shell, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        startupMark("lite.startup.viewReady");
        // If the dev loader is missing or declines, verification of the bundled package starts
        // instead, so a page is still run.
        if (devRequested && !loadDevPage()) {
            startBundledPageVerification();
        }

        // Reads back-motion.json fully into memory; any read, JSON or parse failure, or a null
        // profile, leaves motionProfile null and the back view is then not bound to the frame.
        BackMotionProfile motionProfile;
        try (InputStream input = getAssets().open("back-motion.json")) {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            motionProfile = BackMotionProfile.parse(new JSONObject(
                    new String(output.toByteArray(), StandardCharsets.UTF_8)));
            if (motionProfile == null) {
                Log.w("LiteBackMotion", "event=back_motion asset=unusable");
            }
        } catch (IOException | JSONException | RuntimeException exc) {
            Log.w("LiteBackMotion", "event=back_motion asset=unusable");
            motionProfile = null;
        }
        if (motionProfile != null) {
            // The shell was added to the frame above, so the parent check below normally finds the
            // frame and does not add it twice.
            final NshBackView backView = (NshBackView) shell;
            if (backView == null) {
                throw new IllegalArgumentException("attach needs a view and a motion profile");
            }
            // A different back view still bound to the frame is reset and unbound before the new
            // one takes its place, so only one view drives system back.
            final NshBackView previous = frame.backView;
            if (previous != null && previous != backView) {
                frame.resetBackMotion();
                final NshBackView detached = frame.backView;
                frame.backView = null;
                frame.motionProfile = null;
                if (detached != null) {
                    detached.setSystemBackDriver(null);
                }
            }
            // A view with another parent is refused with an exception rather than moved between
            // containers.
            if (backView.getParent() == null) {
                frame.addView(backView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (backView.getParent() != frame) {
                throw new IllegalArgumentException("the view already has another parent");
            }
            frame.backView = backView;
            frame.motionProfile = motionProfile;
            backView.setSystemBackDriver(frame);
        }

        // Bridge creation and handler registration are traced separately; a RuntimeException from
        // either leaves bridge null, and later code checks for that.
        try {
            Trace.beginSection("lite.startup.bridge.create");
            try {
                bridge = new NativeBridge(this, shell);
            } finally {
                Trace.endSection();
            }
            Trace.beginSection("lite.startup.bridge.register");
            try {
                bridge.registerNativeHandlers();
            } finally {
                Trace.endSection();
            }
        } catch (RuntimeException statusFailure) {
            bridge = null;
            fail("bridge_unavailable");
        }
        // Analytics counts as enabled when the bridge has no analytics sink or the sink reports
        // enabled.
        if (startupPerf != null && bridge != null) {
            final AnalyticsClient identity = bridge.analyticsSink;
            startupPerf.attach(bridge, identity == null || identity.isEnabled());
        }
        startupMark("lite.startup.bridgeReady");

        // The listener is installed now but acts after the first frame, so sound loading does not
        // delay first draw.
        warmUiSoundAfterFirstDraw();

        final NshView view = shell;
        if (view != null) {
            // The integer passed to each LiteComponentFactory selects which component it builds;
            // lite.zoomSystemBack is the one component built directly, with access to this view.
            view.registerComponent("lite.inputWindow", new LiteComponentFactory(this, 0));
            view.registerComponent("lite.symbol", new LiteComponentFactory(this, 2));
            view.registerComponent("lite.ratingText", new LiteComponentFactory(this, 4));
            view.registerComponent("lite.glass", new LiteComponentFactory(this, 5));
            view.registerComponent("lite.activityIndicator", new LiteComponentFactory(this, 6));
            view.registerComponent("lite.liquidTabBar", new LiteComponentFactory(this, 7));
            view.registerComponent("lite.startupReveal", new LiteComponentFactory(this, 8));
            view.registerComponent("lite.chromeGate", new LiteComponentFactory(this, 9));
            view.registerComponent("lite.zoomSystemBack",
                    context -> new SwipeBackComponent(this, view, context));
            view.registerComponent("lite.detailFullscreenPicture", new LiteComponentFactory(this, 11));
            view.registerComponent("lite.videoZoomClip", new LiteComponentFactory(this, 10));
            view.registerComponent("lite.feedVideoSurface", new LiteComponentFactory(this, 12));
            view.registerComponent("lite.videoFocusAnchor", new LiteComponentFactory(this, 13));
            view.registerComponent("lite.videoFocusViewport", new LiteComponentFactory(this, 14));
            view.registerComponent("lite.scrollChrome", new LiteComponentFactory(this, 15));
            view.registerComponent("lite.detailScrollFacts", new LiteComponentFactory(this, 16));
            view.registerComponent("lite.libraryDrag", new LiteComponentFactory(this, 17));
            view.registerComponent("lite.recentRowSwipe", new LiteComponentFactory(this, 18));
            view.registerComponent("lite.gameSpaceReveal", new LiteComponentFactory(this, 19));
            view.registerComponent("lite.refreshIndicator", new LiteComponentFactory(this, 1));
            view.registerComponent("lite.tapIntent", new LiteComponentFactory(this, 3));
        }

        // Deep links that become ready are pushed to the page as lite.deeplink events through
        // sendDeeplink.
        deeplinks = new LinkValidator(object -> sendDeeplink(object));
        startupMark("lite.startup.hostReady");
        registerEntryHandlers();
        startupMark("lite.startup.handlersReady");
        startGame();
        startupMark("lite.startup.gameReady");

        // A fresh start offers the launch intent as a cold link; a recreated activity first
        // restores the dedupe state saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            offerDeeplink(getIntent(), "cold");
        } else {
            launchKey = savedInstanceState.getString(STATE_LAUNCH_KEY);
            launchConsumed = savedInstanceState.getBoolean(STATE_LAUNCH_CONSUMED, false);
            final Intent launchIntent = getIntent();
            final Uri launchData = launchIntent == null ? null : launchIntent.getData();
            if (launchData != null) {
                // A link is offered again unless the same link and referrer were already taken by
                // the page; for example, a consumed link with an unchanged key is skipped, while
                // new intent data or a null key is offered.
                final String currentKey = LinkValidator.buildDedupKey(launchData.toString(), deeplinkReferrer());
                if (currentKey == null || !launchConsumed || !currentKey.equals(launchKey)) {
                    offerDeeplink(launchIntent, "cold");
                }
            }
        }

        // This flag is set only after every handler is registered, so the page cannot run before
        // the host can answer it.
        synchronized (packageLock) {
            hostReadyForPackage = true;
        }
        if (startupPerf != null) {
            startupPerf.markHostInit();
        }
        // If verification has already finished, the waiting package runs now; otherwise
        // verifyBundledPage posts the submission when it finishes.
        submitPendingPackageIfReady();
    }

    /**
     * Links that arrive after onDestroy, or before a view exists, are dropped.
     */
    private void sendDeeplink(JSONObject object) {
        final NshView view = shell;
        if (view != null && !destroyed) {
            view.send("lite.deeplink", object);
        }
    }

    /**
     * True when the launch intent carries a non-empty devPage extra.
     */
    private boolean hasDevPageIntent() {
        final Intent launch = getIntent();
        final String path = launch == null ? null : launch.getStringExtra("devPage");
        return path != null && !path.isEmpty();
    }

    /**
     * Loads a page from a file named by the devPage extra through a reflectively found static
     * start(Activity, NshView, File); with this class in com.taptap.lite the class name becomes
     * com.taptap.lite.host.DevPageLoader.
     */
    private boolean loadDevPage() {
        final String path = getIntent().getStringExtra("devPage");
        if (path == null || path.isEmpty()) {
            return false;
        }
        // The loader only exists in development builds, so it is looked up by name.
        final String className = MainActivity.class.getName().replace("MainActivity", "host.DevPageLoader");
        try {
            final Method start = Class.forName(className)
                    .getMethod("start", Activity.class, NshView.class, File.class);
            // Only a Boolean.TRUE result counts as loaded; any other result or any reflective
            // failure returns false, so the caller verifies the bundled package instead.
            final Object result = start.invoke(null, this, shell, new File(path));
            if (Boolean.TRUE.equals(result)) {
                log("dev_page");
                return true;
            }
        } catch (ReflectiveOperationException | RuntimeException exc) {
            log("dev_page_unavailable");
        }
        return false;
    }

    /**
     * Queues verification on the io thread and marks the start for the perf tracker; a task that
     * begins after onDestroy returns at once.
     */
    private void startBundledPageVerification() {
        if (startupPerf != null) {
            startupPerf.markPkgVerifyStart();
        }
        io.execute(() -> {
            if (destroyed) {
                return;
            }
            // If the priority cannot be read, 0 is kept and restored afterward, so the io thread
            // returns to default priority for later tasks such as image imports.
            int originalPriority = 0;
            try {
                originalPriority = Process.getThreadPriority(Process.myTid());
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
                } catch (RuntimeException ignored) {
                }
            } catch (RuntimeException ignored) {
            }
            try {
                verifyBundledPage();
            } finally {
                try {
                    Process.setThreadPriority(originalPriority);
                } catch (RuntimeException ignored) {
                }
            }
        });
    }

    /**
     * Runs on the io thread: copies the package out of the APK, reads the root key, verifies the
     * package, checks its id and hands it to the main thread. Every failure reports a reason
     * through fail, which shows the failure view, and returns.
     */
    private void verifyBundledPage() {
        final File directory = new File(getFilesDir(), "nsh/package");
        // Out-parameter that extractPagePackage sets to true when a copy already on disk was
        // reused, passed to the perf tracker as the cache-hit flag.
        final boolean[] cachedPackage = new boolean[1];
        final File entry;
        try {
            startupMark("lite.startup.packageCopy");
            entry = extractPagePackage(directory, cachedPackage);
            startupMark("lite.startup.packageCopied");
        } catch (FileNotFoundException exc) {
            fail("page_package_missing");
            return;
        } catch (IOException exc) {
            fail("page_package_copy_failed");
            return;
        }

        final String rootKey;
        try {
            rootKey = readAssetText(this, ASSET_ROOT).trim();
        } catch (IOException exc) {
            fail("root_key_missing");
            return;
        }
        if (rootKey.isEmpty()) {
            fail("root_key_empty");
            return;
        }

        // A null page means verifyPackagedPage has already reported root_key_invalid, so nothing
        // more is reported here.
        NshPackage page = null;
        try {
            page = verifyPackagedPage(directory, entry, rootKey);
            if (page == null) {
                return;
            }
        } catch (NshPackage.RefusedException exc) {
            Log.w(TAG, "event=entry reason=package_refused detail=" + exc.getMessage());
            fail("package_refused");
            return;
        } catch (IOException exc) {
            fail("page_package_copy_failed");
            return;
        } catch (RuntimeException exc) {
            fail("package_open_failed");
            return;
        }

        startupMark("lite.startup.packageVerified");
        final StartupPerfTracker tracker = startupPerf;
        if (tracker != null) {
            tracker.markPkgVerifyDone(cachedPackage[0]);
        }

        // A package signed under the trusted root but built for a different page id is closed and
        // refused.
        if (!PAGE_ID.equals(page.appId)) {
            page.close();
            fail("package_id_mismatch");
            return;
        }

        // If the activity was destroyed or a package already ran, this one is closed. Otherwise it
        // replaces and closes any older waiting package, and waits for onCreate if the host is not
        // ready yet.
        synchronized (packageLock) {
            if (destroyed || packageSubmitted) {
                page.close();
                return;
            }
            if (pendingPackage != null) {
                pendingPackage.close();
            }
            pendingPackage = page;
            if (!hostReadyForPackage) {
                return;
            }
        }
        // Reached only when the host was already ready; the UI thread then claims the package
        // under the lock again.
        postPackageSubmitToUi();
    }

    /**
     * Opens a trust store under files/nsh/trust with the given root key and verifies the package
     * file against it. Returns null after reporting root_key_invalid; throws RefusedException once
     * the single retry is used up or the refused file cannot be deleted.
     */
    private NshPackage verifyPackagedPage(File directory, File entry, String rootKey)
            throws IOException, NshPackage.RefusedException {
        boolean extracted = false;
        while (true) {
            final File filesDir = getFilesDir();
            getCacheDir();
            // The trust store is closed at the end of each pass, so the retry opens a fresh one.
            try (NshTrust trust = new NshTrust(new File(filesDir, "nsh/trust"))) {
                if (!trust.addRoot(rootKey)) {
                    fail("root_key_invalid");
                    return null;
                }
                try {
                    return trust.openPackage(entry);
                } catch (NshPackage.RefusedException exc) {
                    // A refused copy is extracted again once before giving up.
                    if (extracted || !entry.delete()) {
                        throw exc;
                    }
                    // The refused file was deleted, so extraction cannot reuse it and copies the
                    // asset again; the cache-hit flag reported earlier is not updated for this
                    // copy.
                    entry = extractPagePackage(directory);
                }
            }
            // Reached only through the retry path, since a successful open returns from inside the
            // loop.
            extracted = true;
        }
    }

    /**
     * Submits the waiting package on the main thread.
     */
    private void postPackageSubmitToUi() {
        final Message message = Message.obtain(mainHandler, this::submitPendingPackageIfReady);
        // An asynchronous message is not held back by the looper's sync barriers, so the
        // submission can run ahead of a pending layout or draw pass.
        message.setAsynchronous(true);
        mainHandler.sendMessage(message);
    }

    /**
     * Called from onCreate, onStart, onResume and the posted message; the flags let only the first
     * call that finds a ready host and a waiting package run it. The package is claimed under the
     * lock, and the engine call runs outside it.
     */
    private void submitPendingPackageIfReady() {
        final NshPackage page;
        synchronized (packageLock) {
            if (destroyed || !hostReadyForPackage || packageSubmitted) {
                return;
            }
            page = pendingPackage;
            if (page == null) {
                return;
            }
            pendingPackage = null;
            // Marked as submitted before the run, so a failed run is not retried; the page stays
            // on the failure view.
            packageSubmitted = true;
        }
        final NshView view = shell;
        if (view == null) {
            // Without a view the package is closed here, since no one else holds it any more.
            page.close();
            return;
        }
        try {
            // A build number of 0 or less is stored as null.
            AnalyticsClient.activePageBuild = page.build > 0 ? Long.toString(page.build) : null;
            final NativeBridge activeBridge = bridge;
            if (activeBridge != null) {
                final AbnormalExitCollector collector = activeBridge.abnormalExitCollector;
                if (collector != null) {
                    collector.setPageBuild(page.build);
                }
            }
            if (startupPerf != null) {
                startupPerf.markJsBootStart();
            }
            startupMark("lite.startup.runPackage");
            view.runPackage(page);
            startupMark("lite.startup.packageSubmitted");
        } catch (RuntimeException exc) {
            // On failure the package is closed here; after a successful runPackage the engine owns
            // it.
            page.close();
            fail("run_package_failed");
        }
    }

    /**
     * Registers the page's entry handlers and starts watching the default network. The first
     * status is read now and later changes reach the page as lite.networkChanged through
     * reportNetworkStatus.
     */
    private void registerEntryHandlers() {
        final NshView view = shell;
        if (view == null) {
            return;
        }
        view.handle("lite.ready", (payload, reply) -> handleReady(payload, reply));
        view.handle("lite.deeplink.take", (payload, reply) -> takeDeeplink(payload, reply));
        view.handle("lite.openURL", (payload, reply) -> handleOpenUrl(view, payload, reply));
        // This snapshot is the baseline for change detection, and the skip flag keeps the onResume
        // that follows from sending the same value again.
        lastNetworkStatus = CoreUtils.getNetworkStatus(this, false);
        skipFirstResumeNetworkPoll = true;
        // Ends any earlier watch first, so a second call does not leave two callbacks registered.
        final Runnable previousSubscription = networkAccessUnsubscribe;
        if (previousSubscription != null) {
            previousSubscription.run();
        }
        final NetworkStatus initialStatus = lastNetworkStatus;
        final Context applicationContext = getApplicationContext();
        ConnectivityManager connectivity;
        try {
            connectivity = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (RuntimeException exc) {
            connectivity = null;
        }
        Runnable unsubscribe;
        // Without a connectivity service, FallbackTask(10) becomes the unsubscribe runnable, and
        // the page then learns of changes only from onResume polls and status calls.
        if (connectivity == null) {
            unsubscribe = new FallbackTask(10);
        } else {
            // The callback and the poll task share the unsubscribed flag, the pendingPoll flag and
            // the latest status, and the poll reports through reportNetworkStatus on the main
            // handler.
            final Handler handler = new Handler(Looper.getMainLooper());
            final AtomicBoolean unsubscribed = new AtomicBoolean(false);
            final AtomicBoolean pendingPoll = new AtomicBoolean(false);
            final NetworkStatus seed = initialStatus == null
                    ? CoreUtils.getNetworkStatus(applicationContext, false) : initialStatus;
            final AtomicReference<NetworkStatus> latest = new AtomicReference<>(seed);
            final NetworkWatchTask poll = new NetworkWatchTask(unsubscribed, applicationContext, pendingPoll,
                    latest, this::reportNetworkStatus, 3);
            final DefaultNetworkCallback callback = new DefaultNetworkCallback(pendingPoll, handler, poll, latest);
            try {
                connectivity.registerDefaultNetworkCallback(callback);
                // The unsubscribe task holds the connectivity manager and the callback it must
                // unregister; if registration throws, FallbackTask(10) is used as when no service
                // exists.
                unsubscribe = new NetworkWatchTask(unsubscribed, handler, poll, connectivity, callback, 4);
            } catch (RuntimeException exc) {
                unsubscribe = new FallbackTask(10);
            }
        }
        networkAccessUnsubscribe = unsubscribe;
        view.handle("lite.network", (payload, reply) -> handleNetwork(payload, reply));
        view.handle("lite.storage", (payload, reply) -> handleStorage(payload, reply));
        view.handle("lite.launchAttempt", (payload, reply) -> handleLaunchAttempt(payload, reply));
        view.handle("lite.play", (payload, reply) -> handleRequestLaunch(payload, reply));
        view.handle("lite.pickReviewImages", (payload, reply) -> handlePickImages(payload, reply));
        // The dispatcher is kept in reviewRecords so onDestroy can close it and reject its queued
        // calls.
        final HostReplyDispatcher records = new HostReplyDispatcher(this);
        reviewRecords = records;
        view.handle("lite.reviewRecord", (payload, reply) -> handleReviewRecord(records, payload, reply));
        final String className = MainActivity.class.getName().replace(
                "MainActivity", "host.GameWarmupHandler");
        // lite.gameWarmup is granted in CAPABILITIES but is always answered with a rejection by
        // handleNoopCapability.
        view.handle("lite.gameWarmup", (payload, reply) -> handleNoopCapability(
                className, payload, reply));
    }

    /**
     * The page calls lite.ready several times with different payloads: contentReady marks first
     * content and its data source, firstScreenRevealed releases deferred startup work, and any
     * other payload marks the page's boot as done. The reply is resolved first in every case.
     */
    private void handleReady(Object payload, NshHostReply reply) {
        reply.resolve(null);
        if (payload instanceof Map) {
            final Map<?, ?> values = (Map<?, ?>) payload;
            if (Boolean.TRUE.equals(values.get("contentReady"))) {
                final Object firstDataSource = values.get("firstDataSource");
                if (startupPerf != null) {
                    startupPerf.markContentReady();
                    startupPerf.markFirstData(firstDataSource instanceof String
                            ? (String) firstDataSource : null);
                }
                return;
            }
            // The startup timeout is armed only when the first screen is revealed.
            if (Boolean.TRUE.equals(values.get("firstScreenRevealed"))) {
                if (startupPerf != null) {
                    startupPerf.armTimeout();
                }
                consumeFirstScreenRevealed();
                return;
            }
        }
        if (startupPerf != null) {
            startupPerf.markJsBootDone();
        }
        // replaceExisting is false here, so the current value is sent even if the insets listener
        // already reported it before the page could listen.
        reportTappableBottom(HostSupport.tappableBottom(getWindow().getDecorView().getRootWindowInsets(),
                getResources().getDisplayMetrics().density), false);
        // Once initialized, offerDeeplink notifies the page directly; the notify here covers a
        // link buffered before the page was ready.
        if (deeplinks != null) {
            deeplinks.initialized = true;
            deeplinks.notifyLinkChanged();
        }
    }

    /**
     * Runs the work held back until the page shows its first screen. The bridge part runs once,
     * guarded by startRetainedAfterFirstPaint, and only if startup retention has not been
     * released; the game part runs on every call.
     */
    private void consumeFirstScreenRevealed() {
        final NativeBridge activeBridge = bridge;
        final GameLaunchController activeGame = game;
        if (!destroyed && activeBridge != null) {
            PackedGameNatives.scheduleWarmup();
            if (!activeBridge.startRetainedAfterFirstPaint) {
                activeBridge.startRetainedAfterFirstPaint = true;
                // An empty trace section marks this moment in system traces.
                Trace.beginSection("lite.startup.firstScreenRevealed");
                Trace.endSection();
                SoundEffectPlayer deferredSound = null;
                boolean released;
                // Only the flag and the sound player are read under the lock; loading sounds and
                // scheduling the exit report run outside it.
                synchronized (activeBridge.startRetentionLock) {
                    released = activeBridge.startRetentionReleased;
                    if (!released) {
                        deferredSound = activeBridge.soundPlayer;
                    }
                }
                if (!released) {
                    if (deferredSound != null) {
                        Trace.beginSection("lite.startup.deferred.soundWarm");
                        try {
                            deferredSound.loadSounds();
                        } finally {
                            Trace.endSection();
                        }
                    }
                    final AbnormalExitCollector collector = activeBridge.abnormalExitCollector;
                    if (collector != null) {
                        collector.scheduleReport(activeBridge);
                    }
                    // Foreground work that was held back runs now.
                    if (activeBridge.foreground) {
                        activeBridge.onForeground(true);
                    }
                }
            }
        }
        // Marks the game controller as past first paint, so setForeground resumes its deferred
        // work from now on, then warms up and resumes it at once.
        if (!destroyed && activeGame != null) {
            final GameLaunchController host = activeGame;
            host.startRetainedAfterFirstPaint = true;
            final Context context = host.appContext;
            if (context != null) {
                GameWarmup.prepare(context);
            }
            host.resumeDeferred();
        }
    }

    /**
     * Insets listener for the root frame; after reporting it returns view.onApplyWindowInsets so
     * default insets handling still runs.
     */
    private WindowInsets publishInsets(View view, WindowInsets insets) {
        reportTappableBottom(HostSupport.tappableBottom(insets,
                view.getResources().getDisplayMetrics().density), true);
        return view.onApplyWindowInsets(insets);
    }

    /**
     * Sends the tappable bottom to the page. A null value is skipped, and with replaceExisting
     * true an unchanged value is skipped too; for example, insets giving 48 twice send one event,
     * while handleReady's call with 48 sends it again. The value is recorded even when no view
     * exists yet.
     */
    private void reportTappableBottom(Integer tappableBottom, boolean replaceExisting) {
        if (tappableBottom == null
                || (replaceExisting && tappableBottom == reportedTappableBottom)) {
            return;
        }
        reportedTappableBottom = tappableBottom;
        final NshView view = shell;
        if (view == null) {
            return;
        }
        final Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("tappableBottom", tappableBottom);
        view.send(EVENT_TAPPABLE_BOTTOM, payload);
    }

    private void reportNetworkStatus(NetworkStatus status) {
        // Only a changed status is sent to the page. Both the poll results and the status action
        // update lastNetworkStatus, so each value is sent once.
        if (destroyed || status == null || status.equals(lastNetworkStatus)) {
            return;
        }
        lastNetworkStatus = status;
        final NshView view = shell;
        if (view != null) {
            view.send("lite.networkChanged", networkAccessPayload(status));
        }
    }

    /**
     * Builds {available, restricted} for both the status reply and the change event.
     */
    private static Map<String, Object> networkAccessPayload(NetworkStatus status) {
        final Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("available", status.available);
        payload.put("restricted", status.restricted);
        return payload;
    }

    /**
     * Hands the pending deep link to the page and clears it, so each link is taken once. A taken
     * link is marked consumed and, unless the bridge is missing or the link already has
     * app_channel, gets an install channel and source before the reply resolves.
     */
    private void takeDeeplink(Object payload, NshHostReply reply) {
        final LinkValidator buffer = deeplinks;
        if (buffer == null) {
            reply.resolve(LinkValidator.toLinkJson(null));
            return;
        }
        final DeeplinkEvent event = buffer.pendingLink;
        buffer.pendingLink = null;
        final JSONObject result = LinkValidator.toLinkJson(event);
        final JSONObject link = result.optJSONObject("link");
        if (link != null) {
            launchConsumed = true;
            final NativeBridge activeBridge = bridge;
            // Without a bridge or with a channel already present, the link is returned as it is.
            if (activeBridge == null || link.has("app_channel")) {
                reply.resolve(result);
                return;
            }
            // Every path below answers through this consumer with a channel and a source, so the
            // reply is always settled.
            final BiConsumer<String, String> install = new NshReplyConsumer(result, reply);
            final InstallReferralRequest request = activeBridge.installReferralRequest;
            if (request == null) {
                install.accept("default", "default");
            } else {
                final String cachedChannel;
                // The channel and the source are read in separate lock sections; a missing source
                // becomes "default".
                synchronized (request.lock) {
                    cachedChannel = request.channel;
                }
                if (cachedChannel != null) {
                    final String cachedSource;
                    synchronized (request.lock) {
                        cachedSource = request.source != null ? request.source : "default";
                    }
                    install.accept(cachedChannel, cachedSource);
                    return;
                }
                try {
                    // With no cached channel the lookup runs on the bridge's game launch worker;
                    // if the worker refuses the task, the link gets "default" for both values.
                    activeBridge.gameLaunchWorker.execute(new ReferralTask(activeBridge, request, install, 10));
                } catch (RejectedExecutionException exc) {
                    install.accept("default", "default");
                }
            }
            return;
        }
        reply.resolve(result);
    }

    /**
     * Adds the sanitized channel and source to the result's link object, each only if the link
     * lacks it and sanitizing does not return null. A JSON error is ignored and the reply is
     * resolved in every case, also with a null result.
     */
    public static void applyInstallChannel(JSONObject result, NshHostReply reply, String channel,
            String source) {
        if (result != null) {
            final JSONObject link = result.optJSONObject("link");
            if (link != null) {
                try {
                    final String channelValue = LinkValidator.sanitizeShortText(channel);
                    final String sourceValue = LinkValidator.sanitizeShortText(source);
                    if (channelValue != null && !link.has("app_channel")) {
                        link.put("app_channel", channelValue);
                    }
                    if (sourceValue != null && !link.has("app_channel_source")) {
                        link.put("app_channel_source", sourceValue);
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        reply.resolve(result);
    }

    /**
     * Buffers a VIEW intent's link for the page. A link that passes sanitizing becomes a normal
     * event; a link refused by the length check becomes an event with an empty URL, the reject
     * code and its original byte length; any other refused link is dropped. The phase is "cold" or
     * "warm" and decides how the sender is found.
     */
    private void offerDeeplink(Intent intent, String phase) {
        final LinkValidator buffer = deeplinks;
        if (buffer == null || intent == null
                || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        final Uri data = intent.getData();
        if (data == null) {
            return;
        }
        final String referrerUrl = deeplinkReferrer();
        final String sender = deeplinkCallerPackage(intent, phase, referrerUrl);
        final String rawUrl = data.toString();
        final long now = System.currentTimeMillis();
        final String referrer = LinkValidator.sanitizeHttpUrl(referrerUrl);
        final String senderPackage = LinkValidator.sanitizeToken(sender);
        final String accepted = LinkValidator.sanitizeLiteLink(rawUrl);
        if (accepted != null) {
            // The cover key hashes the accepted link with the referrer and is compared only with
            // the currently buffered link, so an identical repeat is ignored while a different
            // link replaces the buffered one.
            final String coverKey = LinkValidator.hashWithSeparator(accepted, referrer);
            final DeeplinkEvent pending = buffer.pendingLink;
            if (pending != null && pending.coverKey.equals(coverKey)) {
                return;
            }
            // Each event id is "android_intent-" plus a random UUID.
            buffer.pendingLink = new DeeplinkEvent("android_intent-" + UUID.randomUUID().toString(),
                    accepted, referrer, senderPackage,
                    phase, now, LinkValidator.utf8Length(accepted), null, null, null, coverKey);
            if (buffer.initialized) {
                buffer.notifyLinkChanged();
            }
        } else {
            // A null reject code means the link was refused for some other reason, and then
            // nothing is buffered.
            final String rejectCode = LinkValidator.validateLinkLength(rawUrl);
            if (rejectCode == null) {
                return;
            }
            final int originalBytes = LinkValidator.utf8Length(rawUrl);
            final String fingerprint = LinkValidator.sha256Hex(rawUrl);
            // The raw URL is kept out of the event; its key covers the reject code, the byte
            // length, the SHA-256 fingerprint and the referrer, so the same bad link is not
            // buffered twice in a row.
            final String coverKey = LinkValidator.hashWithSeparator("rejected:" + rejectCode + ":" + originalBytes
                    + ":" + fingerprint, referrer);
            final DeeplinkEvent pending = buffer.pendingLink;
            if (pending != null && pending.coverKey.equals(coverKey)) {
                return;
            }
            buffer.pendingLink = new DeeplinkEvent("android_intent-" + UUID.randomUUID().toString(),
                    "", referrer, senderPackage,
                    phase, now, originalBytes, rejectCode, null, null,
                    coverKey);
            if (buffer.initialized) {
                buffer.notifyLinkChanged();
            }
        }
        // Not reached when the link was a duplicate of the buffered one or was dropped, so
        // launchKey still describes the last link actually offered.
        launchKey = LinkValidator.buildDedupKey(data.toString(), referrerUrl);
        launchConsumed = false;
    }

    /**
     * The referrer Android reports for the current intent, or null if there is none or the call
     * throws.
     */
    private String deeplinkReferrer() {
        try {
            final Uri referrer = getReferrer();
            return referrer == null ? null : referrer.toString();
        } catch (RuntimeException exc) {
            return null;
        }
    }

    /**
     * Finds the sending app's package. A warm intent uses the current caller on API 35 and up; a
     * cold one uses the launched-from package on API 34 and up, then getCallingPackage. Without a
     * caller, an android-app referrer is parsed if the intent has no explicit referrer extras.
     */
    private String deeplinkCallerPackage(Intent intent, String phase, String referrerUrl) {
        final boolean warm = "warm".equals(phase);
        try {
            String calling = null;
            if (warm && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                calling = getCurrentCaller().getPackage();
            } else if (!warm && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                calling = getLaunchedFromPackage();
            }
            // getCallingPackage is only tried for cold starts.
            if (calling == null && !warm) {
                calling = getCallingPackage();
            }
            if (calling != null) {
                return LinkValidator.sanitizeToken(calling);
            }
        } catch (RuntimeException exc) {
        }

        try {
            if (!intent.hasExtra(Intent.EXTRA_REFERRER)
                    && !intent.hasExtra(Intent.EXTRA_REFERRER_NAME)) {
                final String referrer = LinkValidator.sanitizeHttpUrl(referrerUrl);
                if (referrer != null && referrer.toLowerCase(Locale.ROOT)
                        .startsWith("android-app://")) {
                    int end = referrer.length();
                    for (int index = 14; index < referrer.length(); index++) {
                        final char ch = referrer.charAt(index);
                        if (ch == '/' || ch == '?' || ch == '#') {
                            end = index;
                            break;
                        }
                    }
                    return LinkValidator.sanitizeToken(referrer.substring(14, end));
                }
            }
        } catch (RuntimeException exc) {
        }
        return null;
    }

    /**
     * Opens a URL from the page either in an in-app dialog or in another app. In-app is chosen by
     * an explicit inApp flag, or for first-party pages unless the page asked for system
     * presentation.
     */
    private void handleOpenUrl(NshView view, Object payload, NshHostReply reply) {
        final String address = openUrlText(payload);
        final boolean hasPayload = payload instanceof Map;
        final boolean requestedSystem = hasPayload
                && "system".equals(((Map<?, ?>) payload).get("presentation"));
        // inApp can only be true when the payload is a Map, since both branches read Map fields,
        // which makes the cast on the next line valid.
        final boolean inApp = openUrlInApp(payload) || (!requestedSystem && address != null
                && WebPageDialog.isFirstPartyPage(Uri.parse(address)));
        final boolean sheet = inApp && "sheet".equals(((Map<?, ?>) payload).get("presentation"));
        final Object requestedOperation = hasPayload
                ? ((Map<?, ?>) payload).get("operationId") : null;
        // Only an id of 36 hex digits and hyphens, the shape of a UUID, is echoed back in
        // lite.webPresented; any other value is dropped.
        final String operationId = requestedOperation instanceof String
                && ((String) requestedOperation).matches(
                "[0-9a-fA-F-]{36}") ? (String) requestedOperation : null;
        // For in-app pages the reply is left to the callback handed to WebPageDialog.show;
        // external opens resolve right after startActivity succeeds.
        if (!openUrl(
                address,
                inApp,
                sheet,
                requestedSystem,
                reply,
                () -> presentWebOperation(operationId, view))) {
            reply.reject("链接暂不可用");
            return;
        }
        if (!inApp) {
            reply.resolve(null);
        }
    }

    /**
     * Tells the page which operation's web page is now on screen; nothing is sent without a valid
     * id or after destroy.
     */
    private void presentWebOperation(String operationId, NshView view) {
        if (operationId == null || view == null || destroyed) {
            return;
        }
        view.send("lite.webPresented", Collections.singletonMap(
                "operationId", operationId));
    }

    /**
     * Checks and opens a URL and returns false for anything refused. An external URL needs a host,
     * no user info and no backslash. System presentation allows http or https to any host;
     * otherwise only https to an allowed host, or one exact address, is opened.
     */
    private boolean openUrl(
            String rawUrl,
            boolean inApp,
            boolean sheet,
            boolean systemPresentation,
            NshHostReply reply,
            Runnable onPresented) {
        if (rawUrl == null) {
            return false;
        }
        final Uri uri;
        try {
            uri = Uri.parse(rawUrl);
        } catch (RuntimeException exc) {
            return false;
        }
        if (inApp) {
            return openUrlPage(uri, sheet, reply, onPresented);
        }
        final String host = uri.getHost();
        final boolean https = "https".equalsIgnoreCase(uri.getScheme());
        // Refusing user info and backslashes keeps URLs whose host may be read differently by
        // another parser from being passed on.
        if (host == null || host.isEmpty() || uri.getUserInfo() != null
                || rawUrl.indexOf('\\') >= 0) {
            return false;
        }
        if (systemPresentation) {
            if (!https && !"http".equalsIgnoreCase(uri.getScheme())) {
                return false;
            }
        } else if (!https || (!URL_HOSTS.contains(host.toLowerCase(Locale.ROOT))
                && !"https://beian.miit.gov.cn/".equals(rawUrl))) {
            return false;
        }

        try {
            // normalizeScheme lowercases the scheme, and the BROWSABLE category limits the match
            // to activities that accept links from a browser.
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri.normalizeScheme())
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            // The selector makes resolution use a plain https browsable intent, so a browser that
            // handles generic https opens a first-party page instead of an app registered only for
            // that host.
            if (systemPresentation && WebPageDialog.isFirstPartyPage(uri)) {
                intent.setSelector(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https:")).addCategory(Intent.CATEGORY_BROWSABLE));
            }
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException exc) {
            log("open_url_unavailable");
            return false;
        }
    }

    /**
     * Shows the URL in an in-app dialog. Any open dialog is dismissed first, and onPresented runs
     * only after the new dialog is shown and stored.
     */
    private boolean openUrlPage(
            Uri uri,
            boolean sheet,
            NshHostReply reply,
            Runnable onPresented) {
        if (!WebPageDialog.canOpen(uri)) {
            return false;
        }
        final WebPageDialog previous = policyPage;
        policyPage = null;
        if (previous != null) {
            previous.dismiss();
        }
        final boolean injectGid = WebPageDialog.isFirstPartyPage(uri)
                && (bridge == null || bridge.analyticsSink == null
                || bridge.analyticsSink.isEnabled());
        final WebPageDialog page = WebPageDialog.show(this, uri, sheet, null, false,
                () -> reply.resolve(null));
        if (page == null) {
            log("open_url_unavailable");
            return false;
        }
        policyPage = page;
        onPresented.run();
        return true;
    }

    /**
     * True only for a Map payload whose inApp value is Boolean.TRUE.
     */
    private static boolean openUrlInApp(Object payload) {
        if (!(payload instanceof Map)) {
            return false;
        }
        final Object value = ((Map<?, ?>) payload).get("inApp");
        return value instanceof Boolean && (Boolean) value;
    }

    /**
     * The url value of a Map payload, or null when it is missing or not a String.
     */
    private static String openUrlText(Object payload) {
        if (!(payload instanceof Map)) {
            return null;
        }
        final Object value = ((Map<?, ?>) payload).get("url");
        return value instanceof String ? (String) value : null;
    }

    /**
     * Serves two actions, status and openSettings; any other action, or a payload that is not a
     * Map, is rejected.
     */
    private void handleNetwork(Object payload, NshHostReply reply) {
        final Object action = payload instanceof Map ? ((Map<?, ?>) payload).get("action") : null;
        if ("status".equals(action)) {
            final NetworkStatus status = CoreUtils.getNetworkStatus(this, false);
            // Storing the fresh status keeps the network watcher from sending the same value as a
            // change afterward.
            lastNetworkStatus = status;
            reply.resolve(networkAccessPayload(status));
            return;
        }
        if ("openSettings".equals(action)) {
            if (openNetworkSettings()) {
                reply.resolve(Collections.singletonMap("opened", Boolean.TRUE));
            } else {
                reply.reject("无法打开系统设置");
            }
            return;
        }
        reply.reject("无效的网络操作");
    }

    /**
     * Checks that the game's storage bridge exists and that the payload has a String action; the
     * StorageTask launched in the storage scope then settles the reply.
     */
    private void handleStorage(Object payload, NshHostReply reply) {
        final GameLaunchController activeGame = game;
        if (activeGame == null) {
            reply.reject("存储服务暂不可用");
            return;
        }
        final GameLaunchController host = activeGame;
        final StorageBridge storage = host.storage;
        if (storage == null) {
            reply.reject("存储服务暂不可用");
            return;
        }
        final Map<?, ?> values = payload instanceof Map ? (Map<?, ?>) payload : null;
        if (!((values != null ? values.get("action") : null) instanceof String)) {
            reply.reject("存储操作无效");
            return;
        }
        MediaUtils.launch(storage.scope, null,
                new StorageTask(reply, storage, payload, null, 4), 3);
    }

    /**
     * Issues ids for a launch: a launchAttemptId unless sessionOnly is set, and a session id. For
     * example {sessionOnly:true, gameId:"g"} with a ready runtime for "g" gives only
     * existingGameSessionId; with none, a new gameSessionId is given only if quick launch is
     * possible.
     */
    private void handleLaunchAttempt(Object payload, NshHostReply reply) {
        final JSONObject response = new JSONObject();
        try {
            final Map<?, ?> values = payload instanceof Map ? (Map<?, ?>) payload : null;
            final boolean sessionOnly = values != null && Boolean.TRUE.equals(values.get("sessionOnly"));
            if (!sessionOnly) {
                response.put("launchAttemptId", UUID.randomUUID().toString());
            }
            // When sessionOnly is true, values is non-null, so this lookup cannot fail.
            if (sessionOnly && Boolean.TRUE.equals(values.get("guestIntent"))) {
                response.put("gameSessionId", UUID.randomUUID().toString());
            } else {
                final Object gameId = values == null ? null : values.get("gameId");
                final GameLaunchController activeGame = game;
                if (gameId instanceof String && activeGame != null) {
                    final GameLaunchController host = activeGame;
                    final String existing = host.getReadyRuntimeId((String) gameId);
                    if (existing != null) {
                        response.put("existingGameSessionId", existing);
                    } else if (Boolean.TRUE.equals(host.canQuickLaunch((String) gameId))) {
                        response.put("gameSessionId", UUID.randomUUID().toString());
                    }
                }
            }
        } catch (JSONException exc) {
            reply.reject("操作无效");
            return;
        }
        reply.resolve(response);
    }

    /**
     * Validates a launch request, records the game as recent, builds the API route plan, checks
     * sign-in and credentials, stores the launch state on the game controller and starts the age
     * check. Each check that fails rejects the reply with a user-facing message; a missing sign-in
     * sends lite.loginRequired and resolves with null instead.
     */
    private void handleRequestLaunch(Object payload, NshHostReply reply) {
        final NativeBridge activeBridge = bridge;
        final Map<?, ?> values = payload instanceof Map ? (Map<?, ?>) payload : null;
        final Object request = values == null ? null : values.get("request");
        if (activeBridge == null) {
            reply.reject("Lite 服务端暂未提供此功能");
            return;
        }
        final GameLaunchController activeGame = game;
        if (activeGame == null) {
            reply.reject("游戏服务暂不可用，请稍后重试");
            return;
        }
        final boolean hasGameId = values != null && values.containsKey("gameId");
        final boolean hasLegacyId = values != null && values.containsKey("id");
        // The request must use gameId as a String and must not also carry the id key.
        if (!hasGameId || hasLegacyId || !(values.get("gameId") instanceof String)) {
            reply.reject("请求无效");
            return;
        }
        final String gameId = (String) values.get("gameId");
        if (gameId.isEmpty()) {
            reply.reject("游戏暂不可用");
            return;
        }
        if (!LaunchRequestArgs.isValidRequest(request)) {
            reply.reject("请求无效");
            return;
        }
        // A missing generation parses to -1, which the entry-point check below rejects, so a
        // generation is in effect required; a negative Integer gives null and is rejected here.
        final Integer parsedGeneration = parseGeneration(values.get("generation"));
        if (parsedGeneration == null) {
            reply.reject("请求无效");
            return;
        }
        final int generation = parsedGeneration;
        final String requestToken = LaunchRequestArgs.requestToken(request);
        final Object entryPoint = values.get("entryPoint");
        if (!LaunchRequestArgs.isValidEntryPoint(entryPoint)
                || generation < 0) {
            reply.reject("请求无效");
            return;
        }
        final String attemptId = LaunchRequestArgs.attemptId(values.get("launchAttemptId"));
        if (attemptId == null) {
            reply.reject("请求无效");
            return;
        }
        // gameSessionId is optional, but when present it must pass LaunchRequestArgs.sessionId.
        final boolean sessionPresent = values.containsKey("gameSessionId");
        final String sessionId = LaunchRequestArgs.sessionId(values.get("gameSessionId"));
        if (sessionPresent && sessionId == null) {
            reply.reject("请求无效");
            return;
        }

        // Remembers the game as recently launched when analytics consent allows it.
        final AnalyticsDatabase analyticsDatabase = activeBridge.analyticsDatabase;
        ConsentState consent = null;
        if (analyticsDatabase != null) {
            try {
                consent = activeBridge.preferences.consentState();
            } catch (RuntimeException ignored) {
            }
        }
        // The recent-game record is written only when analytics storage exists and consent reads
        // as allowed; an error while reading consent skips it.
        if (consent != null && consent.allowed) {
            final String trimmed = gameId.trim();
            // Keeps at most 256 UTF-16 units of the trimmed id, or 255 when unit 255 starts a
            // surrogate pair, so a pair is never split; a 300-unit id with a high surrogate at
            // index 255 keeps 255 units.
            final String recentGameId = trimmed.isEmpty() ? null
                    : trimmed.length() > 256
                    ? trimmed.substring(0, Character.isHighSurrogate(trimmed.charAt(255)) ? 255 : 256)
                    : trimmed;
            // The task is queued under the database lock only while the database is neither closed
            // nor closing, and it carries the current epoch; a refused execute is ignored.
            synchronized (analyticsDatabase.lock) {
                final boolean closed = analyticsDatabase.closed;
                if (!closed && !analyticsDatabase.closing) {
                    final long epoch = analyticsDatabase.epoch;
                    final RecentGameTask task = new RecentGameTask(analyticsDatabase, epoch, recentGameId);
                    if (!closed) {
                        try {
                            analyticsDatabase.executor.execute(task);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        }

        launchPresentationJson(values.get("presentation"));
        final Object policyPayload = values.get("apiPolicy");
        final ApiRoutePlan policy;
        // Without apiPolicy the plan uses this generation and the request token, or "" when the
        // token is not valid for a plan, with no routes.
        if (policyPayload == null) {
            policy = new ApiRoutePlan(Math.max(0, generation),
                    ApiRoutePlan.isValidRequest(requestToken) ? requestToken : "",
                    Collections.emptyMap());
        } else {
            ApiRoutePlan parsed = null;
            if (policyPayload instanceof String) {
                parsed = ApiRoutePlan.parse((String) policyPayload);
            } else if (policyPayload instanceof Map) {
                // A Map policy is accepted only with version 1 and a generation from 0 to
                // Integer.MAX_VALUE; it is converted to JSON and parsed like a String policy, and
                // any other type leaves parsed null.
                final Map<?, ?> raw = (Map<?, ?>) policyPayload;
                final Long version = ApiRoutePlan.asLong(raw.get("version"));
                final Long policyGeneration = ApiRoutePlan.asLong(raw.get("generation"));
                if (version != null && version == 1L
                        && policyGeneration != null
                        && policyGeneration >= 0
                        && policyGeneration <= Integer.MAX_VALUE) {
                    parsed = ApiRoutePlan.parse(new JSONObject(raw).toString());
                }
            }
            // A parsed plan must name the same request, with the same "" substitution, and exactly
            // the same generation as the call, or the launch is rejected.
            if (parsed == null || !parsed.request.equals(ApiRoutePlan.isValidRequest(requestToken)
                    ? requestToken : "") || parsed.generation != generation) {
                reply.reject("请求无效");
                return;
            }
            policy = parsed;
        }
        final String entryPointText = (String) entryPoint;
        // These two ids and the parent ref are optional and may be null.
        final String rootOriginActionId = LaunchRequestArgs.attemptId(values.get("rootOriginActionId"));
        final String directOriginActionId = LaunchRequestArgs.attemptId(values.get("directOriginActionId"));
        final String analyticsParentRef = AnalyticsRefs.parentRef(
                values.get("analyticsLaunchParentRef"));

        final GameLaunchController host = activeGame;
        if (host.destroyed) {
            reply.reject(LaunchMessages.messageFor("sdk_unavailable"));
            return;
        }
        // Only one launch can wait at a time; pendingReply is set further down once every check
        // has passed.
        if (host.pendingReply != null) {
            reply.reject("游戏正在启动中，请稍后重试");
            return;
        }
        final String trimmedGameId = StringsKt.trim(gameId).toString();
        // A request whose token is empty is rejected here, even though the default plan above
        // accepts "".
        if (entryPointText == null || entryPointText.length() == 0
                || requestToken.length() == 0 || generation < 0 || attemptId.length() == 0) {
            reply.reject(LaunchMessages.messageFor("launch_rejected"));
            return;
        }
        Object refreshed;
        // The identity is refreshed before the decision; any Throwable is kept as a Kotlin Result
        // failure and rejects the launch.
        try {
            host.bridge.refreshIdentity();
            refreshed = Boolean.TRUE;
        } catch (Throwable exc) {
            refreshed = ResultKt.createFailure(exc);
        }
        if (!(Boolean) (refreshed instanceof Result.Failure ? Boolean.FALSE : refreshed)) {
            reply.reject(LaunchMessages.messageFor("launch_rejected"));
            return;
        }

        final NativeBridge launchBridge = host.bridge;
        String checkedGameId = "";
        final LaunchDecision decision;
        // The decision checks in order: bridge present, trimmed id of 1 to 128 characters, privacy
        // accepted, signed in, credential present and non-empty, then the second-refresh match.
        if (launchBridge == null) {
            decision = LaunchDecision.rejected("sdk_unavailable");
        } else {
            if (trimmedGameId != null) {
                checkedGameId = trimmedGameId.trim();
            }
            if (!checkedGameId.isEmpty() && checkedGameId.length() <= 128) {
                if (!CommonUtils2.isPrivacyAccepted(launchBridge)) {
                    decision = LaunchDecision.rejected("privacy_required");
                } else {
                    launchBridge.refreshIdentity();
                    final IdentitySnapshot identity = launchBridge.identity();
                    if (!identity.signedIn) {
                        decision = LaunchDecision.loginRequired();
                    } else if (!identity.hasCredential) {
                        decision = LaunchDecision.rejected("credential_unavailable");
                    } else {
                        final String credential = identity.credential;
                        if (credential.isEmpty()) {
                            decision = LaunchDecision.rejected("credential_unavailable");
                        } else {
                            // The credential must still match after a second refresh.
                            boolean unchanged = false;
                            if (launchBridge != null && credential != null && !credential.isEmpty()) {
                                launchBridge.refreshIdentity();
                                if (CommonUtils2.isPrivacyAccepted(launchBridge)) {
                                    final IdentitySnapshot current = launchBridge.identity();
                                    if (current.signedIn && current.hasCredential) {
                                        unchanged = credential.equals(current.credential);
                                    }
                                }
                            }
                            if (!unchanged) {
                                decision = LaunchDecision.rejected("credential_unavailable");
                            } else {
                                decision = LaunchDecision.granted(credential);
                            }
                        }
                    }
                }
            } else {
                decision = LaunchDecision.rejected("invalid_request");
            }
        }

        // A kind of 0 maps to -1, which, like any outcome other than 1 or 2, continues to the
        // launch steps below; other kinds are mapped through LaunchDecisionSwitch.MAPPING.
        final int kind = decision.kind;
        final int outcome = kind == 0 ? -1 : LaunchDecisionSwitch.MAPPING[Enums.ordinal(kind)];
        // The loginRequired event carries the trimmed game id, the token, the generation and the
        // session id, and the reply resolves with null so the page can take over.
        if (outcome == 1) {
            host.sendViewEvent("lite.loginRequired",
                    MediaUtils.buildRequestMap(trimmedGameId, requestToken.length() == 0 ? null : requestToken,
                            generation < 0 ? null : parsedGeneration, sessionId));
            reply.resolve(null);
            return;
        }
        if (outcome == 2) {
            reply.reject(LaunchMessages.messageFor((String) decision.reason));
            return;
        }
        String credential = (String) decision.credential;
        if (credential == null) {
            credential = "";
        }
        Object snapshot;
        try {
            // The credential is checked once more against a fresh snapshot, so an account change
            // since the decision rejects the launch.
            snapshot = host.bridge.identity();
        } catch (Throwable exc) {
            snapshot = ResultKt.createFailure(exc);
        }
        final IdentitySnapshot identity = (IdentitySnapshot) (snapshot instanceof Result.Failure ? null : snapshot);
        if (credential.length() == 0 || identity == null || !identity.credential.equals(credential)) {
            reply.reject(LaunchMessages.messageFor("launch_rejected"));
            return;
        }
        final LaunchCredentials credentials = LaunchCredentials.from(host.bridge);
        if (credentials == null) {
            reply.reject("当前账号无法启动该游戏，请稍后重试");
            return;
        }
        // A launch needs the static GameLauncher owner, runtime and a non-zero owner handle to be
        // in place.
        if (GameLauncher.owner == null || GameLauncher.runtime == null
                || GameLauncher.ownerHandle == 0L) {
            reply.reject(LaunchMessages.messageFor("launch_rejected"));
            return;
        }
        // From here pendingReply is non-null, so further lite.play calls are rejected until the
        // controller clears it; the remaining fields describe this attempt for the callbacks
        // passed below.
        host.pendingReply = reply;
        host.cachedRequestToken = requestToken;
        host.cachedLaunchIndex = generation;
        host.attemptId = AttemptIds.normalize(attemptId);
        host.rootOriginActionId = rootOriginActionId;
        host.directOriginActionId = directOriginActionId;
        host.analyticsParentRef = analyticsParentRef;
        host.cachedSpec = policy;
        final AnalyticsClient analyticsIdentity = host.bridge.analyticsSink;
        final String deviceId = analyticsIdentity != null ? analyticsIdentity.deviceId : "";
        // The cancellation token is shared with the age-check callbacks, and identityChanged,
        // privacyWithdrawn and closeGame cancel it through launchCancellation.
        final CallerInfo cancellation = new CallerInfo();
        final BooleanCallback startTask = new BooleanCallback(host, credential, trimmedGameId, entryPointText,
                attemptId, sessionId, requestToken, generation, credentials, deviceId, reply);
        // Launches for accounts without a known age group stay cancellable.
        if (!identity.ageGroup.equals("adult") && !identity.ageGroup.equals("minor")) {
            host.launchCancellation = cancellation;
        }
        final String ageGroup = identity.ageGroup;
        final ThreadPoolExecutor executor = host.bridge.gameLaunchWorker;
        final Handler handler = host.bridge.mainHandler;
        // The age check runs on the game launch worker and calls back through the main handler;
        // the listeners and callbacks passed here continue or cancel the launch.
        MediaUtils.runAgeCheck(ageGroup, cancellation, executor, new DirectHandlerExecutor(handler, 0),
                new ActionClickListener(host, cancellation, reply, 9), new ActionClickListener(cancellation, host, credentials, 8),
                new DbCallback(13, host, credential), startTask,
                new AdShowTask2(host, trimmedGameId, requestToken, generation, sessionId, reply),
                new DbCallback(14, host, reply));
    }

    /**
     * Returns the presentation map as JSON when it is at most 4096 UTF-8 bytes, else null; a map
     * that cannot be converted also gives null.
     */
    public static String launchPresentationJson(Object presentation) {
        if (!(presentation instanceof Map)) {
            return null;
        }
        try {
            final String json = new JSONObject((Map<?, ?>) presentation).toString();
            if (json.getBytes(StandardCharsets.UTF_8).length <= 4096) {
                return json;
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    /**
     * Builds {id, request, generation}, leaving out an empty or null id or request; generation is
     * always included.
     */
    private static Map<String, Object> liteLoginRequiredPayload(String id, String request, int generation) {
        final Map<String, Object> payload = new LinkedHashMap<>();
        if (id != null && !id.isEmpty()) {
            payload.put("id", id);
        }
        if (request != null && !request.isEmpty()) {
            payload.put("request", request);
        }
        payload.put("generation", generation);
        return payload;
    }

    /**
     * Parses an optional generation: null gives -1, a non-negative Integer or a Long from 0 to
     * Integer.MAX_VALUE gives its int value, and anything else gives null. For example 5L gives 5,
     * 3000000000L gives null, and -1 gives null.
     */
    public static Integer parseGeneration(Object value) {
        if (value == null) {
            return -1;
        }
        if (value instanceof Integer) {
            final Integer generation = (Integer) value;
            if (generation < 0) {
                return null;
            }
            return generation;
        }
        if (value instanceof Long) {
            final long generation = (Long) value;
            if (generation >= 0L && generation <= Integer.MAX_VALUE) {
                return (int) generation;
            }
        }
        return null;
    }

    /**
     * A limit below 1 is rejected before any picker opens.
     */
    private void handlePickImages(Object payload, NshHostReply reply) {
        final int limit = reviewImageLimit(payload);
        if (limit <= 0) {
            reply.reject("操作无效");
            return;
        }
        pickReviewImages(limit, reply);
    }

    /**
     * Reads the limit as a whole number of at least 1, capped at 3. For example 2.0 gives 2, 7
     * gives 3, 1.5 gives 0, and NaN gives 0 because every comparison with it is false.
     */
    private static int reviewImageLimit(Object payload) {
        final Object value = payload instanceof Map ? ((Map<?, ?>) payload).get("limit") : null;
        if (!(value instanceof Number)) {
            return 0;
        }
        final double requested = ((Number) value).doubleValue();
        if (requested >= 1.0 && requested == Math.floor(requested)) {
            if (requested > 3.0) {
                return 3;
            }
            final int limit = (int) requested;
            if (limit <= 0) {
                return 0;
            }
            return Math.min(limit, 3);
        }
        return 0;
    }

    /**
     * Wraps a copy of the list as {images: [...]}.
     */
    private static Map<String, Object> reviewImagesReply(List<Map<String, Object>> images) {
        final Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("images", new ArrayList<>(images));
        return payload;
    }

    /**
     * Reads, writes or removes a stored review record. The key must start with "lite.review.v1.",
     * fit in 1024 UTF-8 bytes and use only ASCII letters, digits and . _ - ~ % ! * ' ( ); a
     * written value may be at most 65536 UTF-8 bytes.
     */
    private static void handleReviewRecord(
            HostReplyDispatcher dispatcher,
            Object payload,
            NshHostReply reply) {
        final Map<?, ?> values = payload instanceof Map ? (Map<?, ?>) payload : null;
        final Object action = values == null ? null : values.get("action");
        final Object rawKey = values == null ? null : values.get("key");
        if (!(rawKey instanceof String) || !((String) rawKey).startsWith("lite.review.v1.")
                || ((String) rawKey).getBytes(StandardCharsets.UTF_8).length > 1024) {
            reply.reject("参数无效");
            return;
        }
        final String key = (String) rawKey;
        for (int index = 0; index < key.length(); index++) {
            final char ch = key.charAt(index);
            if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9')
                    && ch != '.' && ch != '_' && ch != '-' && ch != '~' && ch != '%'
                    && ch != '!' && ch != '*' && ch != '\'' && ch != '(' && ch != ')') {
                reply.reject("参数无效");
                return;
            }
        }
        // Read and remove use the same task class, with 0 for read and 1 for remove, and the
        // dispatcher settles the reply when the task runs.
        if ("read".equals(action)) {
            dispatcher.submit(reply, new ReviewRecordTask(dispatcher, key, 0));
            return;
        }
        if ("write".equals(action)) {
            final Object rawValue = values.get("value");
            if (!(rawValue instanceof String)) {
                reply.reject("参数无效");
                return;
            }
            final String value = (String) rawValue;
            if (value.getBytes(StandardCharsets.UTF_8).length > 65536) {
                reply.reject("记录过大");
                return;
            }
            dispatcher.submit(reply, new ReviewRecordWrite(dispatcher, key, value, 8));
            return;
        }
        if ("remove".equals(action)) {
            dispatcher.submit(reply, new ReviewRecordTask(dispatcher, key, 1));
            return;
        }
        reply.reject("参数无效");
    }

    /**
     * Notes the call on the bridge as unsupported and always rejects.
     */
    private void handleNoopCapability(String method, Object payload, NshHostReply reply) {
        final NativeBridge activeBridge = bridge;
        if (payload instanceof Map) {
            ((Map<?, ?>) payload).get("id");
        }
        if (activeBridge != null) {
            activeBridge.noteUnsupportedCall(null);
        }
        reply.reject("Lite 服务端暂未提供此功能");
    }

    /**
     * Reacts to an account change. Any launch in progress is cancelled and failed, the controller
     * and prefetcher are reset, the session is told and its runtime stopped, then the stored user
     * profile and personalization are updated. Errors from saving the profile or syncing
     * personalization are swallowed.
     */
    private void identityChanged() {
        if (destroyed) {
            return;
        }
        final GameLaunchController activeGame = game;
        if (activeGame == null) {
            return;
        }
        final GameLaunchController host = activeGame;
        final CallerInfo cancellation = host.launchCancellation;
        if (cancellation != null) {
            cancellation.cancel();
        }
        host.launchCancellation = null;
        // The game launcher is unbound from this controller before pending work is failed, so no
        // callback uses the old account.
        GameLauncher.unbindOwner(host.hostInfo);
        host.rejectPendingReply("账号已变更，请重新启动", null);
        final AdmittedLaunch pendingLaunch = host.pendingCallback;
        if (pendingLaunch != null) {
            host.pendingCallback = null;
            pendingLaunch.fail("credential_unavailable", "账号已变更，请重新启动");
        }
        host.resetState();
        final GamePrefetcher prefetcher = GamePrefetcher.instance;
        prefetcher.post(new PrefetchReset(prefetcher, 0));
        final HomeLaunchManager session = host.infra;
        final Context context = session.context;
        session.cancelJobs();
        session.dispatchEvent(new SessionEvent(SessionEventType.IDENTITY_CHANGED));
        session.eventLog.record("identity_changed");
        session.runtimeTracker.stop();
        Object snapshot;
        try {
            snapshot = session.bridge.identity();
        } catch (Throwable exc) {
            snapshot = ResultKt.createFailure(exc);
        }
        // A failed identity read is treated as signed out and saves the guest profile.
        final IdentitySnapshot identity = (IdentitySnapshot) (!(snapshot instanceof Result.Failure) ? snapshot : null);
        final UserProfile profile;
        if (identity != null && identity.signedIn) {
            profile = UserProfiles.create(identity.userId, identity.userName, identity.userAvatar, true);
        } else {
            profile = UserProfiles.guest();
        }
        try {
            UserStore.save(context, profile);
        } catch (Throwable exc) {
            ResultKt.createFailure(exc);
        }
        try {
            PersonalizationSync.onIdentityChanged(context);
        } catch (Throwable exc) {
            ResultKt.createFailure(exc);
        }
    }

    /**
     * Cancels and fails any launch in progress after privacy consent is withdrawn, then resets and
     * tells the session to sync privacy. The listener captured this controller when it was
     * registered, so a call for a controller that is no longer current is ignored.
     */
    private void privacyWithdrawn(GameLaunchController activeGame) {
        if (destroyed || activeGame == null || game != activeGame) {
            return;
        }
        final GameLaunchController host = activeGame;
        final CallerInfo cancellation = host.launchCancellation;
        if (cancellation != null) {
            cancellation.cancel();
        }
        host.launchCancellation = null;
        GameLauncher.unbindOwner(host.hostInfo);
        host.rejectPendingReply(LaunchMessages.messageFor("privacy_required"), null);
        final AdmittedLaunch pendingLaunch = host.pendingCallback;
        if (pendingLaunch != null) {
            host.pendingCallback = null;
            pendingLaunch.fail("game_launch_cancelled", "隐私授权已撤回，请重新启动");
        }
        host.resetState();
        final GamePrefetcher prefetcher = GamePrefetcher.instance;
        prefetcher.post(new PrefetchReset(prefetcher, 0));
        host.infra.syncPrivacy();
    }

    /**
     * Passes a personalization change to the game session; errors are swallowed.
     */
    private void personalizedChanged() {
        if (destroyed) {
            return;
        }
        final GameLaunchController activeGame = game;
        if (activeGame != null) {
            final HomeLaunchManager session = activeGame.infra;
            try {
                PersonalizationSync.onPersonalizedChanged(session.context);
            } catch (Throwable exc) {
                ResultKt.createFailure(exc);
            }
        }
    }

    private void teenModeChanged() {
        if (destroyed) {
            return;
        }
        final GameLaunchController activeGame = game;
        if (activeGame != null) {
            final HomeLaunchManager session = activeGame.infra;
            // The session gets TEEN_MODE_CHANGED only when minor mode now reads as enabled.
            if (HostSupport.areEqual(session.bridge.preferences.isMinorModeEnabled(), Boolean.TRUE)) {
                session.dispatchEvent(new SessionEvent(SessionEventType.TEEN_MODE_CHANGED));
            }
        }
    }

    /** Answers a host call that arrives once the page has closed. */
    public static void replyClosed(NshHostReply reply) {
        reply.reject("页面已关闭");
    }

    /**
     * Starts the system image picker for up to limit images. The session is created first and
     * installed under pickLock, so a second pick while one is open is rejected. The limit travels
     * in the session's requestId field to onActivityResult.
     */
    private void pickReviewImages(int limit, NshHostReply reply) {
        final HostReplyHolder session = new HostReplyHolder(limit, reply);
        synchronized (pickLock) {
            if (destroyed || shell == null) {
                reply.reject("页面已关闭");
                return;
            }
            if (pickSession != null) {
                reply.reject("正在选择图片");
                return;
            }
            pickSession = session;
        }
        try {
            startActivityForResult(ReviewImages.pickerIntent(limit), REQUEST_PICK_REVIEW_IMAGES);
        } catch (ActivityNotFoundException | SecurityException exc) {
            log("picker_unavailable");
            // settle makes the rejection happen once even if onDestroy races with this failure.
            settle(session, () -> session.reply.reject("无法打开图片选择器"));
        }
    }

    /**
     * Creates the game controller and installs the bridge's identity, personalization, teen mode
     * and privacy listeners. Each listener is set under startRetentionLock and only while startup
     * retention has not been released; otherwise it is cleared to null.
     */
    private void startGame() {
        try {
            game = new GameLaunchController(this, shell, bridge);
        } catch (RuntimeException exc) {
            game = null;
            log("game_unavailable");
        }
        final GameLaunchController activeGame = game;
        if (activeGame == null) {
            return;
        }
        final NativeBridge activeBridge = bridge;
        if (activeBridge == null) {
            return;
        }
        final Runnable identityListener = this::identityChanged;
        synchronized (activeBridge.startRetentionLock) {
            activeBridge.identityListener = activeBridge.startRetentionReleased ? null : identityListener;
        }
        final Runnable personalizedListener = this::personalizedChanged;
        synchronized (activeBridge.startRetentionLock) {
            activeBridge.personalizedListener = activeBridge.startRetentionReleased ? null : personalizedListener;
        }
        final Runnable teenModeListener = this::teenModeChanged;
        synchronized (activeBridge.startRetentionLock) {
            activeBridge.teenModeListener = activeBridge.startRetentionReleased ? null : teenModeListener;
        }
        // This listener binds the controller created here, so privacyWithdrawn can ignore it once
        // another controller is current.
        final Runnable privacyWithdrawnListener = () -> privacyWithdrawn(activeGame);
        synchronized (activeBridge.startRetentionLock) {
            activeBridge.privacyWithdrawnListener = !activeBridge.startRetentionReleased
                    ? privacyWithdrawnListener : null;
        }
    }

    /**
     * Tries settings screens in order until one starts. With any network, or with restricted
     * access, app details come first; with no network, the internet panel comes first on API 29
     * and up, then wireless settings.
     */
    private boolean openNetworkSettings() {
        final NetworkStatus status = CoreUtils.getNetworkStatus(this, false);
        final List<Intent> intents = new ArrayList<>();
        final Intent applicationSettings = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        final Intent wirelessSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        final Intent genericSettings = new Intent(Settings.ACTION_SETTINGS);
        if (status.restricted || status.available) {
            intents.add(applicationSettings);
            intents.add(wirelessSettings);
            intents.add(genericSettings);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intents.add(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
            }
            intents.add(wirelessSettings);
            intents.add(applicationSettings);
            intents.add(genericSettings);
        }
        for (final Intent intent : intents) {
            try {
                startActivity(intent);
                return true;
            } catch (ActivityNotFoundException | SecurityException exc) {
            }
        }
        log("network_settings_unavailable");
        return false;
    }

    /**
     * Runs on the io thread for an import queued by onActivityResult.
     */
    private void importPickedFromResult(
            HostReplyHolder session,
            List<Uri> uris,
            List<File> imported) {
        importPicked(session, uris, imported);
    }

    /**
     * Settles a pick session once. The first caller marks it handled and clears pickSession if it
     * is still current, then runs terminal outside the lock; later callers get false and do
     * nothing.
     */
    private boolean settle(HostReplyHolder session, Runnable terminal) {
        synchronized (pickLock) {
            if (session.handled) {
                return false;
            }
            session.handled = true;
            if (pickSession == session) {
                pickSession = null;
            }
        }
        terminal.run();
        return true;
    }

    /**
     * Imports the picked URIs into app storage and answers the page. On failure any copied files
     * are deleted; on success, if the session was already settled, for example by onDestroy, the
     * files are deleted because no reply will name them.
     */
    private void importPicked(HostReplyHolder session, List<Uri> uris, List<File> imported) {
        final List<Map<String, Object>> images;
        try {
            images = ReviewImages.importImages(this, uris, session.requestId, imported);
        } catch (ReviewImageException exc) {
            ReviewImages.deleteAll(imported);
            settle(session, () -> session.reply.reject(exc.getMessage()));
            return;
        } catch (RuntimeException exc) {
            ReviewImages.deleteAll(imported);
            settle(session, () -> session.reply.reject("图片读取失败"));
            return;
        }

        if (!settle(session, () -> session.reply.resolve(reviewImagesReply(images)))) {
            ReviewImages.deleteAll(imported);
        }
    }

    /**
     * Offers each result to the bridge first, then handles the review picker. Up to limit distinct
     * URIs are taken from clip data and then the single data URI. For example, a limit of 3 with
     * four clip items, one of them a repeat, yields the first three distinct URIs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final NativeBridge activeBridge = bridge;
        if (activeBridge != null
                && activeBridge.activityResults.handleResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode != REQUEST_PICK_REVIEW_IMAGES) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        final HostReplyHolder session;
        synchronized (pickLock) {
            session = pickSession;
        }
        if (session == null) {
            return;
        }
        final List<Uri> uris;
        // A cancelled pick, or one with no usable URI, resolves with an empty list rather than
        // rejecting.
        if (resultCode == RESULT_OK) {
            final int limit = session.requestId;
            final ArrayList<Uri> picked = new ArrayList<>();
            uris = picked;
            if (data != null && limit > 0) {
                final ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int index = 0; index < clipData.getItemCount() && picked.size() < limit; index++) {
                        final Uri uri = clipData.getItemAt(index) == null
                                ? null : clipData.getItemAt(index).getUri();
                        if (uri != null && picked.size() < limit && !picked.contains(uri)) {
                            picked.add(uri);
                        }
                    }
                }
                final Uri single = data.getData();
                if (single != null && picked.size() < limit && !picked.contains(single)) {
                    picked.add(single);
                }
            }
        } else {
            uris = Collections.emptyList();
        }
        if (uris.isEmpty()) {
            settle(session, () -> session.reply.resolve(reviewImagesReply(Collections.emptyList())));
            return;
        }
        final List<File> imported = new ArrayList<>();
        try {
            // Import runs on the io thread; once io is shut down the task is refused and the page
            // gets an empty list.
            io.execute(() -> importPickedFromResult(session, uris, imported));
        } catch (RejectedExecutionException exc) {
            settle(session, () -> session.reply.resolve(reviewImagesReply(Collections.emptyList())));
        }
    }

    /**
     * The page handles back first, and the activity's default handling runs only when the page
     * does not consume it.
     */
    @Override
    public void onBackPressed() {
        final NshView view = shell;
        if (view != null && !destroyed && view.handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Also submits the package here in case the io thread finished while the activity was not
     * started.
     */
    @Override
    public void onStart() {
        super.onStart();
        submitPendingPackageIfReady();
        setForeground(true);
    }

    /**
     * Reapplies the refresh mode, resumes the exit collector and sends the network status if it
     * changed while away, except on the first resume after the watcher was registered.
     */
    @Override
    public void onResume() {
        super.onResume();
        configureHighRefreshRate();
        submitPendingPackageIfReady();
        final NativeBridge activeBridge = bridge;
        if (activeBridge != null && !destroyed) {
            final AbnormalExitCollector collector = activeBridge.abnormalExitCollector;
            if (collector != null) {
                collector.onForeground();
            }
        }
        if (skipFirstResumeNetworkPoll) {
            skipFirstResumeNetworkPoll = false;
            return;
        }
        reportNetworkStatus(CoreUtils.getNetworkStatus(this, false));
    }

    /**
     * Tells the exit collector the user is leaving for another app.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        final NativeBridge activeBridge = bridge;
        if (activeBridge != null && !destroyed) {
            final AbnormalExitCollector collector = activeBridge.abnormalExitCollector;
            if (collector != null) {
                collector.onBackground();
            }
        }
    }

    /**
     * Reported as a quit only when the activity is finishing, so a pause for another app is not
     * counted.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            final NativeBridge activeBridge = bridge;
            if (activeBridge != null && !destroyed) {
                final AbnormalExitCollector collector = activeBridge.abnormalExitCollector;
                if (collector != null) {
                    collector.onQuit();
                }
            }
        }
    }

    /**
     * Resets the back-gesture animation so a gesture cut off by the stop does not remain on
     * screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (startupPerf != null) {
            startupPerf.onBackground();
        }
        if (backFrame != null) {
            backFrame.resetBackMotion();
        }
        setForeground(false);
    }

    /**
     * Saves the deep-link dedupe state read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_LAUNCH_KEY, launchKey);
        outState.putBoolean(STATE_LAUNCH_CONSUMED, launchConsumed);
    }

    /**
     * setIntent makes later getIntent and referrer reads see this intent; the link is then offered
     * as warm.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        offerDeeplink(intent, "warm");
    }

    /**
     * Passes foreground or background to the page, the exit collector, the bridge and the game
     * session. Background flushes trace samples; foreground work waits for first paint as
     * described below.
     */
    private void setForeground(boolean active) {
        if (destroyed) {
            return;
        }
        final NshView view = shell;
        if (view != null) {
            view.send("lite.lifecycle", Collections.singletonMap("foreground", active));
        }
        final NativeBridge activeBridge = bridge;
        if (activeBridge != null) {
            final AbnormalExitCollector collector = activeBridge.abnormalExitCollector;
            if (collector != null) {
                collector.setForeground(active);
            }
            if (!active) {
                final TraceSampler sampler = activeBridge.traceSampler;
                if (sampler != null) {
                    sampler.flush();
                }
            }
            activeBridge.foreground = active;
            // Foreground work waits for the page's first screen; consumeFirstScreenRevealed runs
            // it then if the activity is still in the foreground.
            if (!active || activeBridge.startRetainedAfterFirstPaint) {
                activeBridge.onForeground(active);
            }
        }
        final GameLaunchController activeGame = game;
        if (activeGame != null) {
            final GameLaunchController host = activeGame;
            final HomeLaunchManager session = host.infra;
            final long now = SystemClock.elapsedRealtime();
            final Context context = session.context;
            Object keepAlive;
            // The keep-alive time is read from the global setting nsh_game_keepalive_ms with a
            // default of 180000 ms (three minutes); a read error uses the same default.
            try {
                keepAlive = (long) Settings.Global.getInt(context.getContentResolver(),
                        "nsh_game_keepalive_ms", 180000);
            } catch (Throwable exc) {
                keepAlive = ResultKt.createFailure(exc);
            }
            final Object fallbackKeepAlive = 180000L;
            final long configured = ((Number) (keepAlive instanceof Result.Failure
                    ? fallbackKeepAlive : keepAlive)).longValue();
            // Negative values are clamped, so -5 becomes 0.
            final long keepAliveMs = configured < 0L ? 0L : configured;
            final boolean keepAliveAllowed = session.canKeepAlive();
            final boolean gameRunning = session.isGameRunning();
            session.dispatchEvent(new ForegroundEvent(active, now, keepAliveMs, keepAliveAllowed, gameRunning));
            // Privacy is checked on every return to the foreground, so consent withdrawn while
            // away stops game work.
            if (active && !CommonUtils2.isPrivacyAccepted(session.bridge)) {
                session.onPrivacyWithdrawn();
            }
            if (active && host.startRetainedAfterFirstPaint) {
                host.resumeDeferred();
            }
        }
    }

    /**
     * Reports an engine error to the crash host, creating one if needed; when no structured event
     * can be built or the host declines it, a generic runtime error is reported. Unhandled promise
     * rejections are only logged, while other errors show the failure view.
     */
    private void onEngineError(String message) {
        final NativeBridge activeBridge = bridge;
        if (activeBridge != null) {
            CrashHost reporter = activeBridge.crashHost;
            if (reporter != null || (reporter = activeBridge.ensureCrashHost()) != null) {
                final HashMap error = BridgeUtils.buildUnhandledRejectionEvent(message);
                if (error == null || !reporter.reportRuntimeError(error)) {
                    reporter.report("unhandled", "NshRuntimeError", Collections.EMPTY_LIST, "native",
                            "runtime", false, null);
                }
            }
        }
        if (BridgeUtils.isUnhandledRejection(message)) {
            log("engine_rejection");
            return;
        }
        log("engine_error");
        fail("engine_error");
    }

    /**
     * Callable from any thread: the perf tracker and the log always see the reason, and the
     * overlay is shown on the UI thread unless the activity is destroyed.
     */
    private void fail(String reason) {
        if (startupPerf != null) {
            startupPerf.onFailed(reason);
        }
        Log.e(TAG, "event=page_failed reason=" + reason);
        if (destroyed) {
            return;
        }
        runOnUiThread(this::showFailureView);
    }

    /**
     * Covers the content with a centered message with 28dp side padding, for example 84 px at a
     * density of 3.0. It is shown once, and nothing is shown after destroy or without a content
     * view.
     */
    private void showFailureView() {
        if (destroyed || failureShown) {
            return;
        }
        final ViewGroup content = findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        failureShown = true;
        final TextView message = new TextView(this);
        message.setText(FAILURE_TEXT);
        message.setTextColor(Color.DKGRAY);
        message.setBackgroundColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        final int horizontalPadding = Math.round(
                28.0f * getResources().getDisplayMetrics().density);
        message.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        content.addView(message, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Logs an entry event as a warning under the LiteNsh tag.
     */
    private static void log(String event) {
        Log.w(TAG, "event=entry reason=" + event);
    }

    /**
     * A zero-length trace section that marks a startup point in system traces.
     */
    private static void startupMark(String section) {
        Trace.beginSection(section);
        Trace.endSection();
    }

    /**
     * Installs a draw listener on the decor view that receives this activity and uses the static
     * accessors below; nothing is installed without a window or a live observer.
     */
    private void warmUiSoundAfterFirstDraw() {
        final View decorView = getWindow() == null ? null : getWindow().getDecorView();
        if (decorView == null) {
            return;
        }
        final ViewTreeObserver observer = decorView.getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            observer.addOnDrawListener(new MainActivityDrawListener(this, decorView));
        }
    }

    // Accessors for the first-draw listener.
    public static StartupPerfTracker startupPerfOf(MainActivity activity) {
        return activity.startupPerf;
    }

    public static StartupPerfTracker getStartupPerf(MainActivity activity) {
        return activity.startupPerf;
    }

    public static boolean isUiSoundWarmRequested(MainActivity activity) {
        return activity.uiSoundWarmRequested;
    }

    /**
     * The only place uiSoundWarmRequested changes; it never returns to false.
     */
    public static void markUiSoundWarmRequested(MainActivity activity) {
        activity.uiSoundWarmRequested = true;
    }

    @Override
    public void onDestroy() {
        // The steps up to the destroyed check run on every call: the network watch, the web
        // dialog, the review record dispatcher and the open pick are released. Everything after it
        // runs once.
        final Runnable pendingNetworkSubscription = networkAccessUnsubscribe;
        networkAccessUnsubscribe = null;
        if (pendingNetworkSubscription != null) {
            pendingNetworkSubscription.run();
        }
        final WebPageDialog dialog = policyPage;
        policyPage = null;
        if (dialog != null) {
            dialog.dismiss();
        }
        final HostReplyDispatcher dispatcher = reviewRecords;
        reviewRecords = null;
        if (dispatcher != null) {
            final List<HostReplyTask> pending;
            // Closing the dispatcher and cancelling under its lock prevents queued tasks from
            // starting; the rejections are sent outside the lock.
            synchronized (dispatcher.lock) {
                dispatcher.closed = true;
                pending = new ArrayList<HostReplyTask>(dispatcher.pendingTasks);
                for (final HostReplyTask request : pending) {
                    request.cancelled = true;
                }
                dispatcher.pendingTasks.clear();
            }
            for (final HostReplyTask request : pending) {
                request.reply.reject("页面已关闭");
            }
            dispatcher.executor.shutdown();
        }

        // An open picker is resolved with an empty list, so the page's call does not hang.
        final HostReplyHolder session;
        synchronized (pickLock) {
            session = pickSession;
        }
        if (session != null) {
            settle(session, () -> session.reply.resolve(reviewImagesReply(Collections.emptyList())));
        }
        if (destroyed) {
            super.onDestroy();
            return;
        }
        destroyed = true;
        // shutdownNow stops a verification or import that has not started; one already running
        // sees destroyed or finds the session settled.
        io.shutdownNow();

        final NshPackage page;
        // A verified package that was never submitted is closed here, since no other owner
        // remains.
        synchronized (packageLock) {
            page = pendingPackage;
            pendingPackage = null;
        }
        if (page != null) {
            page.close();
        }

        // The game and the bridge are cleared before shutdown so later callbacks see null.
        final GameLaunchController activeGame = game;
        game = null;
        if (activeGame != null) {
            closeGame(activeGame);
        }
        final NativeBridge activeBridge = bridge;
        bridge = null;
        if (activeBridge != null) {
            activeBridge.shutdown();
        }
        deeplinks = null;
        // The back view is unbound from the frame before the engine view is destroyed.
        final GlassContainer frame = backFrame;
        backFrame = null;
        if (frame != null) {
            frame.resetBackMotion();
            final NshBackView attached = frame.backView;
            frame.backView = null;
            frame.motionProfile = null;
            if (attached != null) {
                attached.setSystemBackDriver(null);
            }
        }
        // The engine view is destroyed last, after everything that could still send to it.
        final NshView view = shell;
        shell = null;
        if (view != null) {
            view.destroy();
        }
        super.onDestroy();
    }

    /**
     * Subscriptions, the handler and the event listener are released on every call. The rest runs
     * only once, guarded by host.destroyed and session.destroyed.
     */
    private void closeGame(GameLaunchController host) {
        // Storage work is cancelled first so no storage reply comes back during teardown.
        final StorageBridge storage = host.storage;
        if (storage != null) {
            CacheSupport.cancelScope(storage.scope);
            storage.requests.cancel();
        }
        final Function0<?> primary = host.primarySubscription;
        if (primary != null) {
            primary.invoke();
        }
        host.primarySubscription = null;
        final Function0<?> secondary = host.secondarySubscription;
        if (secondary != null) {
            secondary.invoke();
        }
        host.secondarySubscription = null;
        final Handler handler = host.mainHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        host.mainHandler = null;
        final GameEventListener listener = host.eventListener;
        if (listener != null) {
            HostEventBus.unregisterGameListener(listener);
        }
        host.eventListener = null;
        // The steps below run once per controller, even if closeGame is called again.
        if (host.destroyed) {
            return;
        }
        host.destroyed = true;
        final CallerInfo cancellation = host.launchCancellation;
        if (cancellation != null) {
            cancellation.cancel();
        }
        host.launchCancellation = null;
        // Ownership of the static launcher is released only when this controller's host info is
        // the owner; the fields are cleared under GameLauncher.lock, and the pending launch is
        // cancelled and the handle closed outside it.
        final HostBridge3 owner = host.hostInfo;
        if (owner != null) {
            boolean owned = false;
            LaunchTask released = null;
            long sessionHandle = 0L;
            synchronized (GameLauncher.lock) {
                if (GameLauncher.owner == owner) {
                    owned = true;
                    released = GameLauncher.pendingLaunch;
                    GameLauncher.pendingLaunch = null;
                    sessionHandle = GameLauncher.ownerHandle;
                    GameLauncher.ownerHandle = 0L;
                    GameLauncher.owner = null;
                }
            }
            if (owned) {
                if (released != null) {
                    GameLauncher.cancelLaunch(released);
                }
                GameLauncher.closeOwner(sessionHandle);
            }
        }
        // The static runtime is cleared only if it still points to this controller.
        if (GameLauncher.runtime == host) {
            GameLauncher.runtime = null;
        }
        final AdmittedLaunch pendingLaunch = host.pendingCallback;
        if (pendingLaunch != null) {
            host.pendingCallback = null;
            pendingLaunch.fail("game_launch_cancelled", "页面已关闭");
        }
        host.rejectPendingReply("页面已关闭", null);
        final GamePrefetcher prefetcher = GamePrefetcher.instance;
        prefetcher.post(new PrefetchReset(prefetcher, 0));
        final HomeLaunchManager session = host.infra;
        // Each subscription is ended in its own try, so one that throws does not keep the others
        // registered.
        if (!session.destroyed) {
            session.destroyed = true;
            session.cancelJobs();
            session.keepAliveController.cancelTasks();
            session.idleTimer.cancel();
            session.mainHandler.removeCallbacksAndMessages(null);
            session.dispatchEvent(new SessionEvent(SessionEventType.HOST_CLOSED));
            session.runtimeTracker.stop();
            session.runtimeTracker.reset();
            session.eventLog.record("close");
            session.eventLog.close();
            session.runtimeTracker.release();
            HostEventBus.unregisterSessionListener(session.sessionListener);
            try {
                final Function0<?> subscription = session.networkSubscription;
                if (subscription != null) {
                    subscription.invoke();
                }
            } catch (Throwable exc) {
                ResultKt.createFailure(exc);
            }
            session.networkSubscription = null;
            try {
                final Function0<?> subscription = session.privacySubscription;
                if (subscription != null) {
                    subscription.invoke();
                }
            } catch (Throwable exc) {
                ResultKt.createFailure(exc);
            }
            session.privacySubscription = null;
            try {
                final Function0<?> subscription = session.identitySubscription;
                if (subscription != null) {
                    subscription.invoke();
                }
            } catch (Throwable exc) {
                ResultKt.createFailure(exc);
            }
            session.identitySubscription = null;
            try {
                final Function0<?> subscription = session.teenModeSubscription;
                if (subscription != null) {
                    subscription.invoke();
                }
            } catch (Throwable exc) {
                ResultKt.createFailure(exc);
            }
            session.teenModeSubscription = null;
            try {
                session.context.unregisterComponentCallbacks(session.trimCallbacks);
            } catch (Throwable exc) {
                ResultKt.createFailure(exc);
            }
            final Object focusRequest = session.audioFocusRequest;
            if (focusRequest != null) {
                session.audioFocusRequest = null;
                AudioFocus.abandon(session.audioFocusRequest == null ? focusRequest : session.audioFocusRequest);
            }
            GameSessions.unregister(session);
            session.host = null;
            CacheSupport.cancelScope(session.scope);
            session.lastState = null;
        }
        host.resetState();
    }

    /**
     * Picks the supported mode with the highest finite positive refresh rate at the active
     * physical resolution and returns its index, or -1. Arrays of different length are read up to
     * the shortest; a tie keeps the earlier index. For active 1080x2400 and modes 1080x2400@60,
     * 1440x3200@120, 1080x2400@120, it returns 2.
     */
    public static int selectHighestRefreshModeIndex(
            int activePhysicalWidth,
            int activePhysicalHeight,
            int[] modeWidths,
            int[] modeHeights,
            float[] modeRates) {
        if (activePhysicalWidth <= 0 || activePhysicalHeight <= 0
                || modeWidths == null || modeHeights == null || modeRates == null) {
            return -1;
        }
        final int count = Math.min(modeWidths.length, Math.min(modeHeights.length, modeRates.length));
        int bestIndex = -1;
        float bestRate = 0.0f;
        for (int index = 0; index < count; index++) {
            if (modeWidths[index] != activePhysicalWidth || modeHeights[index] != activePhysicalHeight) {
                continue;
            }
            final float refreshRate = modeRates[index];
            if (!Float.isFinite(refreshRate) || refreshRate <= 0.0f) {
                continue;
            }
            if (bestIndex < 0 || refreshRate > bestRate) {
                bestIndex = index;
                bestRate = refreshRate;
            }
        }
        return bestIndex;
    }

    /**
     * Requests the fastest refresh mode at the current resolution for this window; it runs in
     * onCreate and in each onResume.
     */
    private void configureHighRefreshRate() {
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            FrameRateApi35.configure(window);
        }
        Display display = null;
        // getDisplay may throw UnsupportedOperationException, and then the window manager's
        // default display is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                display = getDisplay();
            } catch (UnsupportedOperationException ignored) {
            }
        }
        if (display == null) {
            final WindowManager windowManager = getWindowManager();
            display = windowManager == null ? null : windowManager.getDefaultDisplay();
        }
        if (display == null) {
            return;
        }
        final Display.Mode activeMode = display.getMode();
        final Display.Mode[] supportedModes = display.getSupportedModes();
        if (activeMode == null || supportedModes == null || supportedModes.length == 0) {
            return;
        }
        final int[] widths = new int[supportedModes.length];
        final int[] heights = new int[supportedModes.length];
        final float[] rates = new float[supportedModes.length];
        // A null mode leaves width and height at 0, which never matches the positive active size,
        // so it cannot be chosen.
        for (int index = 0; index < supportedModes.length; index++) {
            final Display.Mode mode = supportedModes[index];
            if (mode != null) {
                widths[index] = mode.getPhysicalWidth();
                heights[index] = mode.getPhysicalHeight();
                rates[index] = mode.getRefreshRate();
            }
        }
        final int selectedIndex = selectHighestRefreshModeIndex(
                activeMode.getPhysicalWidth(),
                activeMode.getPhysicalHeight(),
                widths,
                heights,
                rates);
        if (selectedIndex < 0) {
            return;
        }
        final Display.Mode selected = supportedModes[selectedIndex];
        final WindowManager.LayoutParams attributes = window.getAttributes();
        if (attributes == null) {
            return;
        }
        // Window attributes are written only when the mode or the rate differs, so repeated calls
        // cause no extra window update.
        if (attributes.preferredDisplayModeId != selected.getModeId()
                || Float.compare(
                        attributes.preferredRefreshRate,
                        selected.getRefreshRate()) != 0) {
            attributes.preferredDisplayModeId = selected.getModeId();
            attributes.preferredRefreshRate = selected.getRefreshRate();
            window.setAttributes(attributes);
        }
    }

    /**
     * Draws the window edge to edge behind transparent bars with dark bar icons. On API 26 to 28
     * the navigation bar is a mostly opaque white, 0xE6 alpha; below API 26 it is black because
     * the light navigation bar flag only exists from API 26.
     */
    private void configureSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30 and up use the insets controller; older versions use the system UI visibility
            // flags below.
            EdgeToEdgeApi30.disableDecorFitting(getWindow());
            getWindow().getDecorView();
            final WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                EdgeToEdgeApi30.useLightBars(controller);
            }
        } else {
            //noinspection deprecation
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
        // Contrast enforcement is turned off on API 29 and up so the transparent bars are not
        // tinted by the system.
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
            NavigationBarsApi29.disableContrastEnforcement(getWindow());
            StatusBarsApi29.disableContrastEnforcement(getWindow());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(0xE6FFFFFF);
        } else {
            getWindow().setNavigationBarColor(android.graphics.Color.BLACK);
        }
    }

    /**
     * Reads a whole asset as UTF-8 text.
     */
    private static String readAssetText(Activity activity, String path) throws IOException {
        try (InputStream input = activity.getAssets().open(path)) {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final byte[] buffer = new byte[16 * 1024];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Extracts without reporting a cache hit.
     */
    private File extractPagePackage(File targetDir) throws IOException {
        return extractPagePackage(targetDir, null);
    }

    /**
     * Returns the package file under targetDir, reusing a copy on disk when possible. A metadata
     * match reuses the recorded file; otherwise the APK entry's CRC and size name the file, and an
     * existing file of that size is reused. Only then is the asset copied. Throws
     * FileNotFoundException when the APK lacks the asset and IOException for other failures.
     */
    private File extractPagePackage(File targetDir, boolean[] cachedPackage) throws IOException {
        final File source = new File(getApplicationInfo().sourceDir);
        if (targetDir == null) {
            throw new IOException("page directory unavailable");
        }
        // page-meta.v1 records which APK build produced the extracted package.
        File cached = null;
        if (targetDir.isDirectory() && source.isFile()) {
            final String sourcePath = source.getPath();
            // The cache is skipped when CacheSupport.isUnsafe refuses the asset path or the APK
            // path.
            if (!CacheSupport.isUnsafe(ASSET_PACKAGE) && !CacheSupport.isUnsafe(sourcePath)) {
                final long lastModified = source.lastModified();
                final long length = source.length();
                if (lastModified > 0L && length > 0L) {
                    final File metaFile = new File(targetDir, "page-meta.v1");
                    String meta = null;
                    if (metaFile.isFile()) {
                        final long metaLength = metaFile.length();
                        // Metadata larger than 4096 bytes is ignored, and a file that still has
                        // bytes after the expected length is treated as invalid.
                        if (metaLength > 0L && metaLength <= 4096) {
                            final int size = (int) metaLength;
                            final byte[] bytes = new byte[size];
                            String text = null;
                            try (InputStream input = new FileInputStream(metaFile)) {
                                int offset = 0;
                                while (offset < size) {
                                    final int read = input.read(bytes, offset, size - offset);
                                    if (read < 0) {
                                        break;
                                    }
                                    offset += read;
                                }
                                if (input.read() == -1) {
                                    text = new String(bytes, 0, offset, StandardCharsets.UTF_8);
                                }
                            } catch (IOException exc) {
                                text = null;
                            }
                            meta = text;
                        }
                    }
                    if (meta != null) {
                        // The metadata has exactly seven lines: format version 1, APK
                        // last-modified time, APK length, package size, file name, asset path and
                        // APK path. All must match the current APK and asset, and the named file
                        // must exist with that size.
                        final String[] lines = meta.split("\n", -1);
                        if (lines.length == 7) {
                            try {
                                final long version = Long.parseLong(lines[0]);
                                final long metaModified = Long.parseLong(lines[1]);
                                final long metaSourceLength = Long.parseLong(lines[2]);
                                final long packageSize = Long.parseLong(lines[3]);
                                if (version == 1L && metaModified == lastModified
                                        && metaSourceLength == length && packageSize > 0L) {
                                    final String fileName = lines[4];
                                    final String assetName = lines[5];
                                    final String metaSource = lines[6];
                                    if (assetName.equals(ASSET_PACKAGE) && metaSource.equals(sourcePath)
                                            && CacheSupport.isSafeFileName(fileName)) {
                                        final File candidate = new File(targetDir, fileName);
                                        if (candidate.isFile() && candidate.length() == packageSize) {
                                            cached = candidate;
                                        }
                                    }
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
            }
        }
        if (cached != null) {
            if (cachedPackage != null && cachedPackage.length > 0) {
                cachedPackage[0] = true;
            }
            return cached;
        }
        // Without a cache hit the APK is opened as a zip to read the entry's CRC and uncompressed
        // size, which also prove the asset exists before any copy.
        try (ZipFile applicationArchive = new ZipFile(source)) {
            final ZipEntry sourceEntry = applicationArchive.getEntry("assets/" + ASSET_PACKAGE);
            if (sourceEntry == null) {
                throw new FileNotFoundException(ASSET_PACKAGE);
            }
            if (sourceEntry.getSize() <= 0 || sourceEntry.getCrc() < 0) {
                throw new IOException("invalid page asset");
            }
            if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
                throw new IOException("page directory unavailable");
            }
            // The file name encodes the entry's CRC and size, for example
            // product-305419896-524288.nshpkg, so a changed asset gets a new name.
            final String fileName = "product-" + sourceEntry.getCrc()
                    + "-" + sourceEntry.getSize() + ".nshpkg";
            final File target = new File(targetDir, fileName);
            // A file already present with this name and size is reused; the metadata is rewritten
            // so the next start takes the fast path.
            if (target.isFile() && target.length() == sourceEntry.getSize()) {
                CacheSupport.writeMeta(targetDir, source, fileName, sourceEntry.getSize());
                if (cachedPackage != null && cachedPackage.length > 0) {
                    cachedPackage[0] = true;
                }
                return target;
            }
            if (cachedPackage != null && cachedPackage.length > 0) {
                cachedPackage[0] = false;
            }

            // The copy goes to a temp file in the same directory and is renamed only once
            // complete, so the final name never points at a partial copy.
            final File temporary = File.createTempFile("page-", ".tmp", targetDir);
            try {
                try (InputStream input = openPackageAsset();
                     FileOutputStream output = new FileOutputStream(temporary)) {
                    final byte[] buffer = new byte[64 * 1024];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                    }
                }
                // The copy comes through AssetManager but is checked against the zip entry's size;
                // a short copy fails.
                if (temporary.length() != sourceEntry.getSize()) {
                    throw new IOException("incomplete page asset");
                }
                if (!temporary.renameTo(target)) {
                    throw new IOException("cannot publish page asset");
                }
                CacheSupport.writeMeta(targetDir, source, fileName, sourceEntry.getSize());
                // After publishing, every other product.nshpkg or product-*.nshpkg in the
                // directory is deleted, which leaves only the current copy.
                final File[] previous = targetDir.listFiles();
                if (previous != null) {
                    for (final File file : previous) {
                        final String name = file.getName();
                        final boolean generatedPackage = name.equals("product.nshpkg")
                                || (name.startsWith("product-")
                                && name.endsWith(".nshpkg"));
                        if (!file.equals(target) && generatedPackage) {
                            file.delete();
                        }
                    }
                }
            } finally {
                // Removes the temp file on any failure; after a successful rename it no longer
                // exists, so nothing is deleted.
                temporary.delete();
            }
            return target;
        }
    }

    /**
     * Opens the package through AssetManager for the copy in extractPagePackage.
     */
    private InputStream openPackageAsset() throws IOException {
        return getAssets().open(ASSET_PACKAGE);
    }

}
