package unnamed;

// Forwards the callback to the target selected by kind.
public final class CallbackRouter implements com.tapsdk.tapad.internal.runtime.InstanceState {
    public final int kind;
    public final Object target;

    public CallbackRouter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void deliver(String str, String str2) {
        // kind picks the target type, and target must have that type or a ClassCastException is
        // thrown. Kinds outside 0 to 9 go to selfrender.o. Kind 1 calls b, not a.
        switch (kind) {
            case 0: ((com.tapsdk.tapad.internal.D) target).a(str, str2); return;
            case 1: ((com.tapsdk.tapad.group.ads.I) target).b(str, str2); return;
            case 2: ((com.tapsdk.tapad.internal.M) target).a(str, str2); return;
            case 3: ((com.tapsdk.tapad.internal.Q) target).a(str, str2); return;
            case 4: ((com.tapsdk.tapad.internal.Y) target).a(str, str2); return;
            case 5: ((com.tapsdk.tapad.internal.e0) target).a(str, str2); return;
            case 6: ((com.tapsdk.tapad.internal.selfrender.f) target).a(str, str2); return;
            case 7: ((com.tapsdk.tapad.internal.h) target).a(str, str2); return;
            case 8: ((com.tapsdk.tapad.internal.k0) target).a(str, str2); return;
            case 9: ((com.tapsdk.tapad.internal.selfrender.l) target).a(str, str2); return;
            default: ((com.tapsdk.tapad.internal.selfrender.o) target).a(str, str2); return;
        }
    }
}
