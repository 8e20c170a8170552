package com.melritec.nsh;

/**
 * Holds no app resources.
 */
public final class R {
    private R() {}
}
