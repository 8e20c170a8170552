package com.tapsdk.tapad.group.adapter;

public interface AdapterRewardSession extends AdapterAdSession {
}
