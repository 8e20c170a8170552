/*
 * Sends the host's win notice for one ad, with its payload and network type, through
 * NoticeReporter on whichever thread runs the task.
 */
package unnamed;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.ads.AdData;
import com.tapsdk.tapad.group.ads.NoticeReporter;

import org.json.JSONObject;

/** Kind 21: the host's win notice to the network, traced by ProviderNoticeTrace. */
public final class ArgumentTask implements Runnable {
    public final AdData ad;
    public final JSONObject payload;
    public final AdNetworkType networkType;
    public final int kind;

    public ArgumentTask(AdData ad, JSONObject payload, AdNetworkType networkType, int kind) {
        this.ad = ad;
        this.payload = payload;
        this.networkType = networkType;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The ad, payload and network type go through exactly as they were given; nothing is
        // checked or copied here.
        NoticeReporter.sendWinNotice(ad, payload, networkType);
    }
}
