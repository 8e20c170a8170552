package com.taptap.lite.game;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Trace;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import com.taptap.instantgame.capability.dependency.page.PageListenerManager;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.text.StringsKt;
import unnamed.AntiAddictionPageListener;
import unnamed.AppContextHolder;
import unnamed.CacheTrimmer;
import unnamed.Checks;
import unnamed.Claim;
import unnamed.ConfigConstants;
import unnamed.GamePageListener;
import unnamed.HeartbeatPageListener;
import unnamed.HostBridge;
import unnamed.HostPageListener;
import unnamed.InstantGameContainer;
import unnamed.LazyValueFactory;
import unnamed.NshAdsManager;
import unnamed.NshConfig;
import unnamed.PageListenerRegistry;
import unnamed.ProcessFlags;
import unnamed.ProcessInfo;
import unnamed.SdkInitFlags;
import unnamed.SequenceHolder;
import unnamed.StartupTaskRunner2;

/**
 * Lite 游戏 Application；启动时先绑定 {@link PackedGameNatives}。
 */
public final class LiteGameApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Application.getProcessName exists only from API 28. Earlier versions skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        Object maybeProcessName;
        try {
            maybeProcessName = Application.getProcessName();
        } catch (Throwable e) {
            maybeProcessName = ResultKt.createFailure(e);
        }
        String processName = (String) (maybeProcessName instanceof Result.Failure ? null : maybeProcessName);
        if (processName == null) {
            processName = "";
        }
        // The derived suffix only decides whether setProcessName runs. The full process name is
        // what gets stored, and an empty result leaves ProcessInfo untouched.
        String processSuffix = StringsKt.substringBefore(processName, ':', "");
        if (processSuffix.length() == 0) {
            processSuffix = null;
        } else {
            processSuffix = StringsKt.replace(processSuffix, '/', '_', false);
        }

        String safeSuffix = processSuffix != null ? StringsKt.replace(processSuffix, '\\', '_', false) : null;
        if (safeSuffix != null) {
            ProcessInfo.setProcessName(processName);
        }
    }

    @Override
    public void onCreate() {
        // Bound before super.onCreate and before every other startup step.
        PackedGameNatives.bind(this);
        super.onCreate();
        Checks.init(this, false);
        String processName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                processName = Application.getProcessName();
                if (processName != null && !processName.isEmpty()) {
                    // 使用系统报告的进程名
                } else {
                    processName = readProcName();
                }
            } catch (RuntimeException ignored) {
                processName = readProcName();
            }
        } else {
            processName = readProcName();
        }

        // readProcName never returns empty, so a name such as "pkg:game" that differs from the
        // package marks a child process.
        if (!processName.isEmpty() && !getPackageName().equals(processName)) {
            ProcessFlags.setChildProcess(this, true);
        } else {
            ProcessFlags.setChildProcess(this, false);
        }

        // The zero-length begin and end sections mark the start and finish points around the timed
        // init section.
        Trace.beginSection("lite.startup.app.begin");
        Trace.endSection();
        try {
            Trace.beginSection("lite.startup.app");
            try {
                AppContextHolder.init(this);
            } finally {
                Trace.endSection();
            }
        } finally {
            Trace.beginSection("lite.startup.app.end");
            Trace.endSection();
        }
        // A game container's process (":h5_game", ":instant_game" ...) starts no launch of its own,
        // so it runs the launch's one-time setup here: the key-value store, the launch statistics
        // and the host ports its pages use are held per process.
        if (ProcessFlags.childProcess) {
            new StartupTaskRunner2(this, 3).invoke();
            new LazyValueFactory(10).invoke();
            new StartupTaskRunner2(this, 4).invoke();
            // The game's requests go out from this process too: its net kit signs them with the
            // launch's credential, which the container reads from its intent (AuthorizeUtil).
            ConfigConstants.INSTANCE.initNetwork(this, (NshConfig) NshConfig.loadFromAssets(this).secondary);
            // The ad consent is the player's privacy answer in the home app: the game's ads take it
            // from the host (a withdrawal reaches the container later and revokes it, ActionTask).
            if (Boolean.TRUE.equals(new StartupTaskRunner2(this, 7).invoke())) {
                NshAdsManager.grantConsent();
            }
            // The container pages of this process take their listeners from this process's class
            // registry, which a home launch fills only in the home process: the game pages get
            // the same ones here, under the same once-per-process marks, before any page is made.
            // Through them the first frame reaches the home process (GamePageListener), and the
            // heartbeat and the time limit run with the game.
            SdkInitFlags.Flag flag = SdkInitFlags.pageListeners;
            synchronized (flag) {
                if (!flag.done) {
                    PageListenerManager.addPageListenerClz(GamePageListener.class);
                    PageListenerManager.addPageListenerClz(HostPageListener.class);
                    flag.done = true;
                }
            }
            PageListenerRegistry.registrationGuard.runOnce(() -> {
                PageListenerManager.addPageListenerClz(HeartbeatPageListener.class);
                PageListenerManager.addPageListenerClz(AntiAddictionPageListener.class);
                return Unit.INSTANCE;
            });
            // The game's scope and privacy checks read the app's permission databases, which the
            // home's launch fills from the games' server: this process opens them too.
            HostBridge.variantTwentyEight.init(this, null);
            // The container's endpoint registers with the home under the family the home sends
            // its launch and stop events to: "H5" for the H5 container, "INSTANT_WEBGL" for the
            // instant game's, "DRADABEX" (the SCE engine's runtime family) for the SCE processes.
            InstantGameContainer.install(this, processName, processName.endsWith(":h5_game") ? "H5"
                    : processName.contains(":instant_game") ? "INSTANT_WEBGL" : "DRADABEX");
        }
    }

    private String readProcName() {
        try {
            String line;
            // cmdline holds NUL-separated arguments without a newline, so readLine returns all of
            // it. Stripping NULs joins them. On an IO error or empty text the package name is
            // used.
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"))) {
                line = reader.readLine();
            }
            if (line != null) {
                line = line.replace("\0", "").trim();
                if (!line.isEmpty()) {
                    return line;
                }
            }
        } catch (IOException ignore) {
            // 无法获取进程名
        }
        return getPackageName();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // 80 即 TRIM_MEMORY_COMPLETE：低内存时按最高级别裁剪。
        CacheTrimmer.trimCache(80);
        AtomicLong sequence = SequenceHolder.sequence;
        Claim.trimMemory(80);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Forwards the system level unchanged to both trimmers.
        CacheTrimmer.trimCache(level);
        AtomicLong sequence = SequenceHolder.sequence;
        Claim.trimMemory(level);
    }
}
