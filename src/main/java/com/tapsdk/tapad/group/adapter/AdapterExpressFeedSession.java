package com.tapsdk.tapad.group.adapter;

public interface AdapterExpressFeedSession extends AdapterAdSession {
    void render(AdapterExpressFeedRenderOptions options);
}
