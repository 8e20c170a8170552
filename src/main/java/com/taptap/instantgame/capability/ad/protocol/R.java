package com.taptap.instantgame.capability.ad.protocol;

public final class R {
    private R() {
    }
}
