package unnamed;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.ads.AdData;
import com.tapsdk.tapad.group.ads.NoticeReporter;
import com.tapsdk.tapad.group.ads.ProviderNotifier;

import org.json.JSONObject;

/**
 * The settlement notice NoticeReporter sends the network once the bridge says so: kind 0 (the ad
 * loaded and won) sends the win notice, kind 1 (exposure) the loss notice with the bridge's reason.
 */
public final class ProviderNoticeTask implements ProviderNotifier {
    public final NoticeReporter reporter;
    public final AdData ad;
    public final AdNetworkType networkType;
    public final int kind;

    public ProviderNoticeTask(NoticeReporter reporter, AdData ad, AdNetworkType networkType, int kind) {
        this.reporter = reporter;
        this.ad = ad;
        this.networkType = networkType;
        this.kind = kind;
    }

    @Override
    public void send(JSONObject providerNotice) {
        if (kind == 0) {
            NoticeReporter.sendWinNotice(ad, providerNotice, networkType);
        } else {
            NoticeReporter.sendLossNotice(ad, providerNotice, "", networkType);
        }
    }
}
