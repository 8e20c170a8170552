/*
 * Runs one fixed action per mode code. Many modes are a single static call: trimming memory, toast
 * and action-sheet helpers, prewarming players, or ending the process. Mode 3 is the stateful one.
 * It reads and updates static EventBus fields (ready, nextId, pendingCount) and per-host fields on
 * each GameWebViewImpl, and decides for every waiting host whether its first frame has started. It
 * then re-posts EventBus.dispatchTask every 400 ms until no host is waiting or the tick limit is
 * reached. Mode values without a case, such as 2 or 9, do nothing.
 */
package unnamed;

import android.os.Looper;
import android.util.Log;

import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;
import com.taptap.instantgame.capability.dependency.utils.GamePowerController;
import com.u3d.webglhost.ui.Interaction;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one of several fixed actions, chosen by {@link #mode}.
 */
public final class GameTaskRunnable implements Runnable {

    public final int mode;

    public GameTaskRunnable(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Mode 0 throws a NullPointerException, since throwing a null reference does so in
                // Java.
                throw null;
            case 1:
                BaseAdActivity.trimRuntimeMemory();
                break;
            case 3: {
                // Samples each host's frame gate once per tick and re-posts itself while hosts are still waiting.
                if (EventBus.ready) {
                    // Runs only while EventBus.ready is set. Each run advances the shared tick,
                    // and the window counts as expired on the run where the tick reaches 30; after
                    // that run nothing is re-posted.
                    int tick = ++EventBus.nextId;
                    // pendingCount serves as the current generation. Hosts whose own generation
                    // differs are skipped below, so hosts from an earlier window are ignored.
                    int generation = EventBus.pendingCount;
                    boolean expired = tick >= 30;
                    ArrayList snapshot = EventBus.snapshotListeners();
                    int size = snapshot.size();
                    int pending = 0;
                    int index = 0;
                    while (index < size) {
                        GameWebViewImpl host = (GameWebViewImpl) snapshot.get(index);
                        index++;
                        int sampledTick = EventBus.nextId;
                        int hostId = host.hostId;
                        boolean trackedWaiting;
                        // Only active hosts of this generation that are not yet decided get
                        // sampled. Every other host neither logs nor counts as pending.
                        if (host.active && generation == host.generation && !host.handled) {
                            int drawn = host.drawn;
                            int currentMain = SequenceCounter.counter.get();
                            int documentId = host.documentId;
                            // SAME_DOCUMENT means the host is still on the document recorded in
                            // lastDocumentId, so any drawn frame and any bridge tick are enough; a
                            // new DOCUMENT must exceed the stored minimums. Example: in DOCUMENT
                            // phase with minDrawn 2 and minBridgeTicks 1, drawn 3 and counter 2
                            // give START, while drawn 2 gives WAIT.
                            GateState phase = documentId == host.lastDocumentId
                                    ? GateState.SAME_DOCUMENT : GateState.DOCUMENT;
                            boolean mainFrameFailed = host.failedDocumentId == documentId;
                            boolean drawThreadSubmitted = drawn > host.minDrawn
                                    || phase == GateState.SAME_DOCUMENT && drawn > 0;
                            boolean bridgeAfter = phase == GateState.DOCUMENT
                                    ? currentMain > host.minBridgeTicks : currentMain > 0;
                            GatePhase outcome;
                            // A failure recorded for the current document takes priority and gives
                            // VETO, even when both frame checks pass.
                            if (mainFrameFailed) {
                                outcome = GatePhase.VETO;
                            } else if (drawThreadSubmitted && bridgeAfter) {
                                outcome = GatePhase.START;
                            } else {
                                outcome = GatePhase.WAIT;
                            }
                            FrameDecision decision = new FrameDecision(outcome, phase, drawThreadSubmitted,
                                    bridgeAfter, mainFrameFailed);
                            String phaseName = phase.name().toLowerCase(Locale.ROOT);
                            Intrinsics.checkNotNullExpressionValue(phaseName, "toLowerCase(...)");
                            Log.i("NshGame",
                                    MiscUtils.buildMixedIntString(generation, hostId, "frame_gate:sample:gen=", ",host=", ",tick=")
                                            .append(sampledTick)
                                            .append(",phase=").append(phaseName)
                                            .append(",drawn=").append(host.drawn)
                                            .append(",bridge=").append(bridgeAfter)
                                            .append(",started=").append(drawThreadSubmitted && bridgeAfter)
                                            .append(",failed=").append(mainFrameFailed).toString());
                            // The host is marked handled before the switch, and only the WAIT
                            // branch can clear the flag. Whatever the flag holds after the switch
                            // decides whether the host counts as pending.
                            host.handled = true;
                            switch (outcome) {
                                case START: {
                                    // The keep-alive script is injected at most once per document
                                    // and generation pair. The script itself also returns early if
                                    // its window flag is already set; otherwise it keeps
                                    // requestAnimationFrame looping for 15 seconds.
                                    if (host.keepAliveDocumentId != host.documentId
                                            || host.keepAliveGeneration != generation) {
                                        host.keepAliveDocumentId = host.documentId;
                                        host.keepAliveGeneration = generation;
                                        host.host.evaluateJavascript(
                                                "\n    (function() {\n      try {\n        if (window.__nshRafKeepAlive) { return 1; }\n        window.__nshRafKeepAlive = true;\n        var deadline = Date.now() + 15000;\n        (function loop() {\n          if (Date.now() >= deadline) { window.__nshRafKeepAlive = false; return; }\n          window.requestAnimationFrame(loop);\n        })();\n        return 1;\n      } catch (e) { return 0; }\n    })();\n",
                                                new KeepAliveLogCallback(host, generation));
                                    }
                                    String reason = host.reason;
                                    int currentDocumentId = host.documentId;
                                    Intrinsics.checkNotNullParameter(reason, "reason");
                                    // Posts the start result with the generation, the host's
                                    // reason and the current document id. The host stays handled,
                                    // so later ticks skip it.
                                    EventBus.post(new FrameGateTask(generation, reason, decision, currentDocumentId));
                                    break;
                                }
                                case WAIT:
                                    host.handled = false;
                                    // Once the window has expired, a waiting host is marked
                                    // handled. It is still counted as pending so the window closes
                                    // as expired, and gets one final log line.
                                    if (expired) {
                                        host.handled = true;
                                        pending++;
                                        int drawnNow = host.drawn;
                                        String finalPhaseName = phase.name().toLowerCase(Locale.ROOT);
                                        Intrinsics.checkNotNullExpressionValue(finalPhaseName, "toLowerCase(...)");
                                        Log.i("NshGame",
                                                MiscUtils.buildMixedIntString(hostId, generation,
                                                        "raf_keepalive_skipped:no_evidence:host=", ",gen=", ",drawn=")
                                                        .append(drawnNow)
                                                        .append(",bridge=").append(bridgeAfter)
                                                        .append(",phase=").append(finalPhaseName)
                                                        .append(",ticks=").append(sampledTick).toString());
                                    }
                                    break;
                                // A vetoed host stays handled and is not counted as pending, so it
                                // never holds the window open.
                                case VETO:
                                    Log.i("NshGame", "raf_keepalive_skipped:main_frame_error,host=" + hostId + ",gen=" + generation);
                                    break;
                                default:
                                    throw new NoWhenBranchMatchedException();
                            }
                            // Only a WAIT before expiry leaves handled false, so that is the one
                            // case counted here. An expired WAIT was already counted inside the
                            // switch.
                            trackedWaiting = !host.handled;
                        } else {
                            trackedWaiting = false;
                        }
                        if (trackedWaiting) {
                            pending++;
                        }
                    }
                    // An empty snapshot also keeps the window open, so the tick keeps re-posting
                    // until hosts appear or the limit is reached.
                    boolean keepAlive = snapshot.isEmpty() || pending > 0;
                    // Re-posts the shared dispatchTask 400 ms later. Otherwise ready is cleared,
                    // which turns any further run of mode 3 into a no-op until ready is set again.
                    if (keepAlive && !expired) {
                        EventBus.mainHandler.postDelayed(EventBus.dispatchTask, 400L);
                    } else {
                        EventBus.ready = false;
                        // The reasons are checked in order. No hosts gives no_host, expiry with a
                        // host still waiting gives expired, and any other close, including expiry
                        // with nothing pending, gives all_done.
                        String reason = snapshot.isEmpty() ? "no_host"
                                : expired && pending > 0 ? "expired"
                                : "all_done";
                        int ticks = EventBus.nextId;
                        String pendingText = EventBus.pendingText;
                        Log.i("NshGame",
                                MiscUtils.buildMixedIntString(generation, ticks, "frame_gate:window_closed:gen=", ",ticks=", ",reason=")
                                        .append(reason)
                                        .append(",arm=").append(pendingText).toString());
                    }
                }
                break;
            }
            case 4: {
                GameOverTimer instance = GameOverTimer.INSTANCE;
                // The static gameOverFired flag makes the dialog show at most once, however often
                // mode 4 runs; nothing in this class resets the flag.
                if (!GameOverTimer.gameOverFired) {
                    GameOverTimer.gameOverFired = true;
                    ContainerLog.logger.d("GameOverTimer#onGameOver: ");
                    GamePowerController.INSTANCE.showAntiAdditionDialog(GameOverTimer.reason, GameOverTimer.miniAppId);
                }
                break;
            }
            case 5:
                Interaction.runCancelToast();
                break;
            case 6:
                Interaction.runCompleteActionSheet();
                break;
            case 7:
                Interaction.runFailActionSheet();
                break;
            case 8:
                Interaction.runHideLoading();
                break;
            // Mode 10 does nothing.
            case 10:
                break;
            case 11:
                com.tapsdk.tapad.internal.runtime.VideoPlayerManager.prewarmPlayers();
                break;
            case 12:
                // Ends the current process at once, so nothing after this runs in that process.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case 14:
                // The process exits only when no host bridge is set; otherwise this mode does
                // nothing.
                if (InstantGameContainer.hostBridge == null) {
                    Log.i("NshGame", "container_control:process_exit_after_stop");
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                break;
            case 15:
                // Blocks the calling thread and runs its message queue until that looper quits.
                Looper.loop();
                break;
            case 17:
                com.tapsdk.tapad.group.ads.NoticeReporter.noop();
                break;
        }
    }

    private void noop() {
    }
}
