/*
 * Answers a host call by running its argument through AccountCore.toStringKeyedMap, then resolving
 * the reply with a one-entry ordered map holding canonical set to true, whatever the argument
 * held.
 */
package com.taptap.lite.host;

import com.melritec.nsh.NshHostReply;
import com.melritec.nsh.NshView;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CanonicalHostHandler implements NshView.HostHandler {
    @Override
    public final void handle(Object additionVariant, NshHostReply reply) {
        AccountCore.toStringKeyedMap(additionVariant);
        Map<String, Object> resolved = new LinkedHashMap<String, Object>();
        resolved.put("canonical", Boolean.TRUE);
        reply.resolve(resolved);
    }
}
