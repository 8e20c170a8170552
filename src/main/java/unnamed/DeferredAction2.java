/*
 * Runs one deferred action chosen by kind, with the target and argument cast to the type that kind
 * expects. Kind 0 forwards the label, argument and flag to an NshView dev-error report. Kind 1
 * handles a posted finish for a SceServiceClient: it compares the label with the client's app,
 * then either logs a skip or finishes the activity, or kills the process if the activity is
 * already gone. Any other kind does nothing.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.melritec.nsh.NshView;
import kotlin.jvm.internal.Intrinsics;

public final class DeferredAction2
        implements Runnable {

    public final int kind;

    public final Object target;

    public final String label;

    public final boolean flag;

    public final Object argument;

    public DeferredAction2(Object target, Object argument, String label, int kind, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.label = label;
        this.argument = argument;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // The cast in each case assumes the constructor was given matching types for that kind. A
        // mismatch fails here with a ClassCastException, not at construction.
        switch (kind) {
            case 0: {
                ((NshView) this.target).devError(this.label, (String) this.argument, this.flag);
                return;
            }
            case 1: {
                SceServiceClient client = (SceServiceClient) target;
                String label = this.label;
                String callerPackage = (String) this.argument;
                boolean flag = this.flag;
                Object pendingLock;

                // When the client no longer serves the expected app, the finish is skipped. A
                // pending kill aimed at that app is cancelled so it cannot run against the app the
                // process now hosts.
                if (!client.isSameApp(label)) {
                    pendingLock = client.pendingLock;
                    // The pendingAppId check and the cancel run under pendingLock, so other code
                    // holding that lock cannot change or act on the pending kill between the two
                    // steps.
                    synchronized (pendingLock) {
                        String pendingApp = client.pendingAppId;
                        boolean match = Intrinsics.areEqual(pendingApp, label);
                        if (match) {
                            client.cancelPendingKill();
                        }
                    }

                    LogChannel logger = ContainerLog.logger;
                    String appIdText;

                    if (client.appId != null) {
                        appIdText = client.appId;
                        if (appIdText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("appId");
                            throw null;
                        }
                    } else {
                        // Stands in for the app id in the log text only, so the message can still
                        // be built when appId is unset.
                        appIdText = "<uninitialized>";
                    }

                    String logMsg = MiscUtils.newBuilderFive(
                            "skip posted finish: process=",
                            callerPackage,
                            " repurposed to ",
                            appIdText,
                            ", expected="
                    ).append(label).toString();

                    logger.info("SCESPClient", logMsg);
                } else if (!client.activity.isFinishing() && !client.activity.isDestroyed()) {
                    client.activity.finishAndRemoveTask();
                } else if (flag && client.activity.isDestroyed()) {
                    client.killProcessIfPending();
                }

                return;
            }
        }
    }
}
