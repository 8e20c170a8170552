/*
 * Supplies the user id; one instance can be installed in TapDBUserIdProviderRegistry.
 */
package com.taptap.instantgame.capability.dependency.tapdb;

public interface TapDBUserIdProvider {
    String userId();
}
