package com.tapsdk.tapad.group.adapter;

/**
 * A reward ad whose material the core draws itself (core-hosted): the provider hands over the
 * self-render material and watches the bound views, as a native feed ad does.
 */
public interface AdapterNativeRewardSession extends AdapterRewardSession, AdapterNativeFeedSession,
        AdapterNativeCreativeSession {
}
