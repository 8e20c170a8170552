package com.taptap.instantgame.capability.menu.debug.log;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

// Accepts regular files named dradabex_runtime* with a .log extension.
final class LatestDradaBexLogFilter extends Lambda implements Function1 {
    public static final LatestDradaBexLogFilter INSTANCE = new LatestDradaBexLogFilter();

    public final Boolean invoke(File it) {
        boolean accepted = false;
        if (it.isFile()) {
            String name = it.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            // The prefix check is case-sensitive, while the extension check ignores case. So
            // "dradabex_runtime_1.LOG" passes, but "DradaBex_runtime.log" does not.
            if (StringsKt.startsWith(name, "dradabex_runtime", false) && FilesKt.getExtension(it).equalsIgnoreCase("log")) {
                accepted = true;
            }
        }
        return Boolean.valueOf(accepted);
    }

    @Override
    public Object invoke(Object obj) {
        return invoke((File) obj);
    }

    public LatestDradaBexLogFilter() {
        // Arity 1: the filter takes a single File.
        super(1);
    }
}
