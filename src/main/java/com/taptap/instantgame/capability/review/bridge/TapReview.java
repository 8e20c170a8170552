/*
 * Exposes a requestReview method to the game's script side. onCrossMethod matches the method name
 * and hands the request's parsedResult handler to doRequestReview, which starts ReviewManager's
 * review flow for the current page's activity. The outcome comes back through a ReviewCallback,
 * which reports either an ok message or the ReviewErrorCode's code and message to that handler,
 * and logs it. onCrossMethod always returns the empty result directly, so the script learns the
 * outcome only through the handler.
 */
package com.taptap.instantgame.capability.review.bridge;

import android.app.Activity;

import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.entities.GameInfoWrapperV2;
import com.taptap.instantgame.capability.review.data.ReviewErrorCode;
import com.taptap.instantgame.net.log.TapLogger;

import unnamed.CallbackDispatcher2;
import unnamed.CrossResult;
import unnamed.CrossResults;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.GameHost;
import unnamed.JsBoundObject;
import kotlin.jvm.internal.Lambda;
import unnamed.MiscUtils;
import kotlin.jvm.functions.Function0;
import unnamed.RequestPayload;
import kotlin.jvm.internal.Intrinsics;

public final class TapReview extends JsBoundObject {

    public static final Companion Companion = new Companion(null);
    private static final String TAG = "TapReview";
    /**
     * Method name for initiating review request
     */
    private static final String METHOD_REQUEST_REVIEW = "requestReview";

    /**
     * handler may be null; in that case success or failure is only logged.
     */
    private final void doRequestReview(CallbackDispatcher2 handler) {
        TapLogger.logd(TAG, "requestReview called");

        Activity activity = getPage().getActivity();

        // Game info is built only when ReviewManager invokes this provider, so it reads the page's
        // navigation at that moment rather than when the request arrives.
        final class GameInfoProvider extends Lambda implements Function0 {
            GameInfoProvider() {
                super(0);
            }

            @Override
            public final IRunningGameInfo invoke() {
                return new GameInfoWrapperV2(getPage().getNavigation());
            }
        }

        GameInfoProvider gameInfoProvider = new GameInfoProvider();

        ReviewManager.INSTANCE.requestReview(activity, gameInfoProvider, new ReviewCallback() {

            @Override
            public void onSuccess() {
                String successResponse = "requestReview:ok";

                if (handler != null) {
                    // Success carries no error code, only the fixed "requestReview:ok" text.
                    CallbackDispatcher2.reportError$default(handler, null, successResponse, null, 5);
                }

                TapLogger.logd(TAG, "requestReview success");
            }

            @Override
            public void onFail(ReviewErrorCode errorCode, String errMsg) {
                Intrinsics.checkNotNullParameter(errorCode, "errorCode");
                // The detail joins the code's text and the extra message. For example,
                // INTERNAL_ERROR with "timeout" gives "internal error: timeout", and a null errMsg
                // leaves only the code's text.
                String detailMessage = errMsg != null
                        ? MiscUtils.concatTriple(errorCode.getMessage(), ": ", errMsg)
                        : errorCode.getMessage();

                if (handler != null) {
                    CallbackDispatcher2.reportError$default(handler, errorCode.getCode(), detailMessage, null, 4);
                }

                TapLogger.logd(TAG, "requestReview failed: code=" + errorCode.getCode() + ", message=" + detailMessage);
            }
        });
    }

    @Override
    public CrossResult onCrossMethod(RequestPayload param) {
        Intrinsics.checkNotNullParameter(param, "param");

        // Any other method name is ignored and still gets the empty result.
        if (Intrinsics.areEqual(param.method, METHOD_REQUEST_REVIEW)) {
            doRequestReview(param.parsedResult);
        }

        return CrossResults.EMPTY_RESULT;
    }

    @Override
    public void onInitCrossObject(GameHost page) {
        // Only logs; the page argument is not stored here.
        Intrinsics.checkNotNullParameter(page, "page");
        TapLogger.logi(TAG, "onInitCrossObject");
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
