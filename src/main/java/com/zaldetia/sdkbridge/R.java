package com.zaldetia.sdkbridge;

public final class R {
    private R() {}
}
