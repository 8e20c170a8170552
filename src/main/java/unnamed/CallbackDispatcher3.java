/*
 * Packs an opcode, an int code and two object slots into a Runnable so that one call into an ad,
 * permission, video or SDK-init callback can run later. run() switches on the opcode, casts target
 * and payload to the types that branch needs, and forwards them together with code. An opcode
 * without a case returns without doing anything. The three constructors differ only in parameter
 * order, and each stores the same four fields.
 */
package unnamed;

import android.app.Activity;

import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;
import com.tapsdk.tapad.group.ads.SplashAdImpl;
import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;
import com.u3d.webglhost.video.Video;



// Runs one of several deferred callbacks, chosen by opcode, passing it an int code and a payload.
public final class CallbackDispatcher3 implements Runnable {
    /**
     * Chooses which branch run() takes; an opcode with no branch does nothing.
     */
    public final int opcode;
    /**
     * Passed as the int argument of every branch, though its position in the argument list differs
     * from branch to branch.
     */
    public final int code;
    /**
     * Untyped slot that run() casts per opcode. A value of the wrong type for its opcode throws
     * ClassCastException when the task runs, not when it is built.
     */
    public final Object payload;
    public final Object target;

    public CallbackDispatcher3(int code, Object target, Object payload, int opcode) {
        this.opcode = opcode;
        this.code = code;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Handles opcodes 0, 6, 7, 15, 20, 25, 26 and 27. Each case returns right after its single
        // call, so none falls through into the next.
        switch (this.opcode) {
            case 0: {
                // For opcode 0, target holds the permission names and payload the grant results,
                // both as arrays.
                BaseAdActivity.sendPermissionResult(this.code, (String[]) this.target, (int[]) this.payload);
                return;
            }
            case 6: {
                ((SplashAdImpl) this.target).notifySplashError(this.code, (String) this.payload);
                return;
            }
            case 7: {
                SplashAdImpl.notifyAdShowError((DirichletSplashAd.AdInteractionListener) this.target, this.code, (String) this.payload);
                return;
            }
            case 15: {
                Video.enterFullscreenOn((Video) this.target, (Activity) this.payload, this.code);
                return;
            }
            case 20: {
                com.tapsdk.tapad.internal.runtime.CorePrepareCallback.prepareLoad((com.tapsdk.tapad.internal.runtime.WasmModule) this.target,
                        (org.json.JSONObject) this.payload, this.code);
                return;
            }
            case 25: {
                com.tapsdk.tapad.group.MainThreadInitListener.deliverFailure((DirichletSdk.InitListener) this.target, this.code, (String) this.payload);
                return;
            }
            case 26: {
                com.tapsdk.tapad.group.ads.ExpressFeedAdImpl.invokeRenderFail((DirichletExpressFeedAd.ExpressRenderListener) this.target,
                        (DirichletExpressFeedAd) this.payload, this.code);
                return;
            }
            case 27: {
                com.tapsdk.tapad.group.ads.InterstitialAdImpl.invokeShowError((DirichletInterstitialAd.InterstitialAdInteractionListener) this.target,
                        this.code, (String) this.payload);
                return;
            }
        }
    }

    /**
     * Same fields as the first constructor, but with target first and code second.
     */
    public CallbackDispatcher3(Object target, int code, Object payload, int opcode) {
        this.opcode = opcode;
        this.target = target;
        this.code = code;
        this.payload = payload;
    }

    /**
     * Same fields again, with code passed after payload.
     */
    public CallbackDispatcher3(Object target, Object payload, int code, int opcode) {
        this.opcode = opcode;
        this.target = target;
        this.payload = payload;
        this.code = code;
    }
}
