package com.tapsdk.tapad.internal.selfrender;

/** A coordinate click the provider asked for; only a valid one can be performed. */
public interface CoordinateClick {
    boolean isValid();
}
