package unnamed;

import com.tapsdk.tapad.group.ads.AdData;
import com.tapsdk.tapad.group.ads.NoticeReporter;
import com.tapsdk.tapad.group.ads.ProviderNotifier;

import org.json.JSONObject;

/**
 * Kind 4: once the bridge hands back its payload, the host's win (with the highest losing price)
 * is reported and noticed through NoticeReporter.reportWinWithPrice.
 */
public final class WinPriceNotifier implements ProviderNotifier {
    public final NoticeReporter reporter;
    public final AdData ad;
    public final long highestLosingPrice;
    public final int kind;

    public WinPriceNotifier(NoticeReporter reporter, AdData ad, long highestLosingPrice, int kind) {
        this.reporter = reporter;
        this.ad = ad;
        this.highestLosingPrice = highestLosingPrice;
        this.kind = kind;
    }

    @Override
    public void send(JSONObject payload) {
        reporter.reportWinWithPrice(ad, highestLosingPrice, payload);
    }
}
