package com.tapsdk.tapad.internal.runtime.fallback;

/** The fallback session's presentation policy; the session takes it and leaves the decisions to the core. */
public final class FallbackPolicy {
}
