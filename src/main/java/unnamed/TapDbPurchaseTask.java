/*
 * Logs one purchase through the TapDB analytics manager of the launcher's SDK instance. If the
 * instance or the manager is missing, it reports code 1001 with a reason and stops.
 */
package unnamed;

import com.zaldetia.sdkbridge.TapOpenSDKInstance;
import com.zaldetia.sdkbridge.tapdb.TapDBDataAnalysisManager;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

public final class TapDbPurchaseTask implements Runnable {
    public final EmbedDradaBexGameLauncher launcher;
    public final long requestId;
    public final String orderId;
    public final String currencyType;
    public final double currencyAmount;
    public final String paymentType;
    public final String itemCode;
    public final String payload;

    public TapDbPurchaseTask(EmbedDradaBexGameLauncher launcher, long requestId, String orderId, String currencyType, double currencyAmount, String paymentType, String itemCode, String payload) {
        this.launcher = launcher;
        this.requestId = requestId;
        this.orderId = orderId;
        this.currencyType = currencyType;
        this.currencyAmount = currencyAmount;
        this.paymentType = paymentType;
        this.itemCode = itemCode;
        this.payload = payload;
    }

    @Override
    public final void run() {
        TapDBDataAnalysisManager analytics = null;
        TapOpenSDKInstance instance = this.launcher.sdkInstance;
        if (instance == null) {
            this.launcher.reportTapDBResult(1001, this.requestId, "TapOpenSDK is not initialized");
        } else {
            analytics = instance.getTapDBDataAnalysisManager();
            if (analytics == null) {
                this.launcher.reportTapDBResult(1001, this.requestId, "TapDB host bridge is unavailable");
            }
        }
        // analytics is still null after either error branch, so this single check ends the run
        // after exactly one error report.
        if (analytics == null) {
            return;
        }
        // With requestId 0 no callback is passed; any other id gets a callback bound to that
        // launcher and id.
        TapDbEventCallback callback = this.requestId != 0 ? new TapDbEventCallback(this.launcher, this.requestId) : null;
        analytics.logPurchasedEvent(this.orderId, this.currencyType, this.currencyAmount, this.paymentType, this.itemCode, EmbedDradaBexGameLauncher.nonEmptyOrNull(this.payload), callback);
    }
}
