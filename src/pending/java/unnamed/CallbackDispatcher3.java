package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.C;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.T;
import com.tapsdk.tapad.group.ads.D;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;
import com.tapsdk.tapad.internal.K;
import com.tapsdk.tapad.internal.runtime.HostAPIImpl;
import com.tapsdk.tapad.internal.runtime.O;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.X0;
import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;
import com.tapsdk.tapad.internal.selfrender.J_2;
import com.taptap.instantgame.capability.dependency.ui.utils.GameFreezeFrameOverlayHelper;
import com.u3d.webglhost.video.Video;

import java.io.File;

import org.json.JSONObject;

// Runs one of several deferred callbacks, chosen by opcode, passing it an int code and a payload.
public final class CallbackDispatcher3 implements Runnable {
    /**
     * Chooses which branch run() takes. Any value outside 0 to 28, negative ones included, falls
     * to the default branch.
     */
    public final int opcode;
    public final int code;
    public final Object payload;
    /**
     * Its runtime type must match what the opcode's branch casts it to, or run() throws
     * ClassCastException. The same applies to payload.
     */
    public final Object target;

    /**
     * The three constructors differ only in parameter order, so callers can pass code, target and
     * payload in any of these layouts. The opcode always comes last.
     */
    public CallbackDispatcher3(int code, Object target, Object payload, int opcode) {
        this.opcode = opcode;
        this.code = code;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Every field is final and run() keeps no record of having run, so each call to run()
        // invokes the chosen callback again.
        switch (this.opcode) {
            case 0: {
                // Here target is an argument to a static call, not a receiver. It holds a
                // String[], and payload holds an int[].
                BaseAdActivity.a(this.code, (String[]) this.target, (int[]) this.payload);
                return;
            }
            case 1: {
                ((C) this.target).a(this.code, (String) this.payload);
                return;
            }
            case 2: {
                ((ReportCallback) this.target).handleFailure(this.code, (ReportFailure) this.payload);
                return;
            }
            case 3: {
                ((ReportCallback) this.target).handleResponse(this.code, (ReportResponse) this.payload);
                return;
            }
            case 4: {
                ((CameraCaptureSession.CaptureCallback) ((CaptureCallbackWrapper) this.target).callback)
                        .onCaptureSequenceAborted((CameraCaptureSession) this.payload, this.code);
                return;
            }
            case 5: {
                ((CameraDevice.StateCallback) ((StateCallbackWrapper) this.target).callback)
                        .onError((CameraDevice) this.payload, this.code);
                return;
            }
            case 6: {
                ((com.tapsdk.tapad.group.ads.SplashAdImpl) this.target).notifySplashError(this.code, (String) this.payload);
                return;
            }
            case 7: {
                com.tapsdk.tapad.group.ads.SplashAdImpl.notifyAdShowError((DirichletSplashAd.AdInteractionListener) this.target, this.code, (String) this.payload);
                return;
            }
            case 8: {
                ((PendingDelivery) this.target).receiver.deliver(this.code, this.payload);
                return;
            }
            case 9: {
                GameFreezeFrameOverlayHelper.d((GameFreezeFrameOverlayHelper) this.target, (Bitmap) this.payload, this.code);
                return;
            }
            case 10: {
                HostAPIImpl.f((HostAPIImpl) this.target, (O) this.payload, this.code);
                return;
            }
            case 11: {
                HostAPIImpl.d0((HostAPIImpl) this.target, (String) this.payload, this.code);
                return;
            }
            case 12: {
                ((J_2) this.target).a(this.code, (Runnable) this.payload);
                return;
            }
            case 13: {
                ((K) this.target).a((FrameLayout) this.payload, this.code);
                return;
            }
            case 14: {
                ((T) this.target).a(this.code, (String) this.payload);
                return;
            }
            case 15: {
                Video.enterFullscreenOn((Video) this.target, (Activity) this.payload, this.code);
                return;
            }
            case 16: {
                ((WasmModule) this.target).a((X0) this.payload, this.code);
                return;
            }
            case 17: {
                ((com.tapsdk.tapad.group.b0) this.target).a(this.code, (String) this.payload);
                return;
            }
            case 18: {
                ((com.tapsdk.tapad.internal.runtime.web.c) this.target).a(this.code, (WebView) this.payload);
                return;
            }
            case 19: {
                ((com.tapsdk.tapad.internal.runtime.install.c) this.target).a((File) this.payload, this.code);
                return;
            }
            case 20: {
                com.tapsdk.tapad.internal.runtime.c0.a((WasmModule) this.target, (JSONObject) this.payload, this.code);
                return;
            }
            case 21: {
                ((com.tapsdk.tapad.group.e0) this.target).a(this.code, (String) this.payload);
                return;
            }
            case 22: {
                ((com.tapsdk.tapad.internal.runtime.web.f) this.target).a((String) this.payload, this.code);
                return;
            }
            case 23: {
                ((com.tapsdk.tapad.internal.platform.g) this.target).a(this.code, (JSONObject) this.payload);
                return;
            }
            case 24: {
                com.tapsdk.tapad.internal.runtime.m0.b(this.code,
                        (com.tapsdk.tapad.internal.runtime.l0) this.target, (JSONObject) this.payload);
                return;
            }
            case 25: {
                com.tapsdk.tapad.group.o.a((DirichletSdk.InitListener) this.target, this.code, (String) this.payload);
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
            case 28: {
                ((com.tapsdk.tapad.group.s) this.target).a(this.code, (String) this.payload);
                return;
            }
            // This branch catches every unlisted opcode. A bad opcode therefore shows up as a
            // ClassCastException here, not as a skipped callback.
            default: {
                ((com.tapsdk.tapad.group.ads.u) this.target).a(this.code, (String) this.payload);
            }
        }
    }

    public CallbackDispatcher3(Object target, int code, Object payload, int opcode) {
        this.opcode = opcode;
        this.target = target;
        this.code = code;
        this.payload = payload;
    }

    public CallbackDispatcher3(Object target, Object payload, int code, int opcode) {
        this.opcode = opcode;
        this.target = target;
        this.payload = payload;
        this.code = code;
    }
}
