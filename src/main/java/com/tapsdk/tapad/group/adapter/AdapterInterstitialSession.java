/*
 * Tags an ad session as interstitial and adds no members.
 */
package com.tapsdk.tapad.group.adapter;

public interface AdapterInterstitialSession extends AdapterAdSession {
}
