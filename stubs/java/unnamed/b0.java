// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the config builder (its settings sit in c, and m()
// builds the config from them).
package unnamed;

import java.util.HashMap;

public final class b0 {
    public final Object c = new wp();

    public b0(int kind) {
    }

    public cp3 m() {
        wp s = (wp) c;
        cp3 config = new cp3();
        config.a = s.a;
        config.b = s.b;
        config.c = s.c;
        config.d = s.d;
        config.e = s.e;
        config.f = s.f;
        config.g = s.g;
        config.h = s.h;
        config.k = s.i;
        config.i = new HashMap<>();
        config.j = s.i == null ? null : s.i.getMediationPrivacyConfig();
        return config;
    }
}
