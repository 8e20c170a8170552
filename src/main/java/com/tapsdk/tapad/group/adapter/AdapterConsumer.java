/*
 * A one-value callback; ProviderAttempt holds one as its notice handler.
 */
package com.tapsdk.tapad.group.adapter;

public interface AdapterConsumer<T> {
    void accept(T value);
}
