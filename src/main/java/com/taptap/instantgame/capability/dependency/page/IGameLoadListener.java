/*
 * Callbacks for the game loading sequence: load start, load end with a result, and first rendered
 * frame with the hosting page.
 */
package com.taptap.instantgame.capability.dependency.page;

import kotlin.jvm.internal.Intrinsics;

public interface IGameLoadListener {

    void onLoadStart();

    void onLoadEnd(IGameLoadResult loadResult);

    void onFirstFrameRendered(IGamePageHost page);

    /**
     * These defaults do nothing, but the two that take objects still reject null arguments through
     * Kotlin's parameter check.
     */
    final class DefaultImpls {

        public static void onLoadStart(IGameLoadListener gameLoadListener) {
        }

        public static void onLoadEnd(IGameLoadListener gameLoadListener, IGameLoadResult loadResult) {
            Intrinsics.checkNotNullParameter(loadResult, "loadResult");
        }

        public static void onFirstFrameRendered(IGameLoadListener gameLoadListener, IGamePageHost page) {
            Intrinsics.checkNotNullParameter(page, "page");
        }
    }
}
