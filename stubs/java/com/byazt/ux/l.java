// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the mediation manager's wrapper, which takes the
// privacy config and local extras pushed by a settings update.
package com.byazt.ux;

import java.util.Map;

import unnamed.jp3;
import unnamed.ug1;

public final class l {
    private Object bridge;

    public l(Object bridge) {
        this.bridge = bridge;
    }

    public void k(Object bridge) {
        this.bridge = bridge;
    }

    public void updatePrivacyConfig(ug1 config) {
        if (bridge instanceof jp3) {
            ((jp3) bridge).privacyConfig = config;
        }
    }

    public void updateLocalExtra(Map<String, Object> extra) {
        if (bridge instanceof jp3) {
            ((jp3) bridge).localExtra.putAll(extra);
        }
    }
}
