package com.tapsdk.tapad.lib_tapadadapter;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedLoader;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.internal.ExpressFeedLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The TapAD network's native feed loader, the class the mediation names for a native feed route to
 * the network (AdGroupLoadListener: package, "Tap" + "TapADN" + "NativeFeedAd" + "Loader"). The
 * network's code bit is its space id; its feed ads come from the network's feed load
 * (ExpressFeedLoader), and each becomes a native feed session (TapFeedSessionAdapter) that the
 * media lays out and binds.
 */
public final class TapTapADNNativeFeedAdLoader implements AdapterNativeFeedLoader {
    @Override
    public void load(Context context, AdapterLoadRequest request, AdapterLoadCallback<AdapterNativeFeedSession> callback) {
        long spaceId;
        try {
            spaceId = Long.parseLong(request.getPlacementId());
        } catch (NumberFormatException invalid) {
            callback.onFailure(ErrorCodeEnum.INTERNAL_ERROR.getCode(), "invalid TapADN space id " + request.getPlacementId());
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().withSpaceId(spaceId).withMinaId(request.getMinaId())
                .withQuery(request.getQuery())
                .withExpressViewAcceptedSize(request.getAcceptedWidthPx(), request.getAcceptedHeightPx()).build();
        new ExpressFeedLoader(context, adRequest).requestLoad(new TapAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onFeedAdLoad(List<TapFeedAd> ads) {
                List<AdapterNativeFeedSession> sessions = new ArrayList<>();
                for (TapFeedAd ad : ads) {
                    if (ad != null) {
                        sessions.add(new TapFeedSessionAdapter(context, ad));
                    }
                }
                callback.onSuccess(sessions);
            }
        });
    }
}
