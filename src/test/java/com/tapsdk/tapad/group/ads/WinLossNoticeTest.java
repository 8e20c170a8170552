package com.tapsdk.tapad.group.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tapsdk.tapad.group.TestMedia;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Win/loss notices: the host's bidding result goes to the core, which passes it on to the network,
 * the publisher's loss reason among them, and the ad's destroy releases the network's session once
 * its notices have ended.
 */
@RunWith(RobolectricTestRunner.class)
public class WinLossNoticeTest {

    @Test
    public void noticesReachTheNetworkAndDestroyReleasesTheSession() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        AdapterBannerSession network = new AdapterBannerSession() {
            @Override public View getView() { return null; }
            @Override public void destroy() { heard.add("destroy"); }
            @Override public Map<String, Object> getMetadata() { return Collections.emptyMap(); }
            @Override public long getPrice() { return 300L; }
            @Override public void sendWin(long winPrice, long secondPrice, String adnId) { heard.add("win"); }
            // The loss's reason comes second.
            @Override public void sendLoss(long winPrice, String adnId, String adnName) { heard.add("loss " + adnId); }
            @Override public void setEventSink(AdapterAdEventSink eventSink) { }
        };
        assertTrue(TestMedia.start());
        DirichletBannerAd banner = new DirichletBannerAd(new BannerAdImpl(network));
        banner.win(500L);
        banner.loss(950L, "102", "rival-net");
        banner.destroy();
        // The notices run on the core's worker, so the release comes from there.
        TestMedia.pump(() -> heard.contains("destroy"));
        assertEquals(List.of("win", "loss 102", "destroy"), heard);
    }
}
