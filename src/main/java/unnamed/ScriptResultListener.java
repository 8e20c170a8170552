/*
 * Reacts to the end of a script run according to mode: it passes the bundle's "value" string to a
 * callback, with a missing value replaced by "", or counts down a latch so a waiting thread can go
 * on.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;

import com.u3d.webglhost.customCommand.RunScriptListener;

import java.util.concurrent.CountDownLatch;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ScriptResultListener implements RunScriptListener {
    public final int mode;

    public final Object target;

    public ScriptResultListener(Function1 function) {
        this.mode = 0;
        this.target = function;
    }

    @Override
    public final void onRunScriptEnd(Bundle bundle) {
        // Mode is fixed by the constructor: 0 for a function, 1 for a latch.
        switch (this.mode) {
            case 0:
                String string = bundle.getString("value");
                ((Function1) this.target).invoke(string == null ? "" : string);
                return;
            default:
                CountDownLatch countDownLatch = (CountDownLatch) this.target;
                Intrinsics.checkNotNullParameter(countDownLatch, "$latch");
                countDownLatch.countDown();
                return;
        }
    }

    public ScriptResultListener(CountDownLatch countDownLatch) {
        this.mode = 1;
        this.target = countDownLatch;
    }
}
