package com.tapsdk.tapad.lib_tapadadapter.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The TapAD network's bidding notices, in the words of the mediation's own provider notices
 * (winning_price, highest_losing_price, provider_loss_reason, provider_source), which its core
 * reads.
 */
public final class BiddingUtils {
    private BiddingUtils() {
    }

    /** The prices in the order the mediation's win notice hands them on: highest losing, then winning. */
    public static Map<String, Object> getWinMap(long highestLosingPrice, long winningPrice) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("highest_losing_price", highestLosingPrice);
        map.put("winning_price", winningPrice);
        return map;
    }

    /** The winner's price, why this ad lost, and who won. */
    public static Map<String, Object> getLossMap(long winningPrice, String lossReason, String winner) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("winning_price", winningPrice);
        map.put("provider_loss_reason", lossReason == null ? "" : lossReason);
        map.put("provider_source", winner == null ? "" : winner);
        return map;
    }
}
