/*
 * Lets an implementing type report its size as a long.
 */
package com.tapsdk.tapad.internal.runtime;

public interface Measurable {
    long size();
}
