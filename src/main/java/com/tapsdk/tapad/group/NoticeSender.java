package com.tapsdk.tapad.group;

import java.util.Map;

/** Sends a settlement or notice fact (by its fact code) to the runtime. */
public interface NoticeSender {
    void send(int factCode, Map fields);
}
