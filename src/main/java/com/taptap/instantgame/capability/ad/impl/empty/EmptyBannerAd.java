/*
 * A banner ad that does nothing: every method returns at once, so a caller never sees a load, an
 * error, a resize or a display.
 */
package com.taptap.instantgame.capability.ad.impl.empty;

import com.taptap.instantgame.capability.ad.protocol.banner.BannerStyle;
import com.taptap.instantgame.capability.ad.protocol.banner.IBannerAd;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class EmptyBannerAd implements IBannerAd {
    @Override
    public void updateStyle(BannerStyle style) {
        // The style is only checked for null, which throws on null to keep the non-null Kotlin
        // contract; the value is then dropped.
        Intrinsics.checkNotNullParameter(style, "style");
    }

    @Override
    public void destroy() {
    }

    @Override
    public void offError() {
    }

    @Override
    public void offLoad() {
    }

    @Override
    public void offResize() {
    }

    @Override
    public void onError(Function2 listener) {
        // The listener is checked for null and then discarded, so no callback registered here ever
        // fires and the matching off calls have nothing to remove.
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public void onLoad(Function0 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public void onResize(Function2 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    @Override
    public void hide() {
    }

    @Override
    public void show(Function0 success, Function3 fail) {
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(fail, "fail");
    }
}
